package com.belsanex.cn.ganga.base;

/**
 * A protocol response body as raw bytes.
 */
public class IPR {
	public final byte[] data;

	public IPR(byte[] data) {
		this.data = data;
	}
}
