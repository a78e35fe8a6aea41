package com.belsanex.cn.ganga.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * The responses of one parsed message, by protocol id.
 */
public class ResponseContainer {
	final Map<Integer, Object> responses = new HashMap<Integer, Object>();

	public Object get(int protocolId) {
		return responses.get(protocolId);
	}
}
