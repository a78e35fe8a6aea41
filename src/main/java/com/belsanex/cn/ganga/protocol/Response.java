package com.belsanex.cn.ganga.protocol;

/**
 * One protocol response read from a frame.
 */
public class Response {
	public int protocolId;
	public String body;
}
