package com.belsanex.cn.ganga.base;

/**
 * Receives the outcome of one protocol request: ok with the response body, or not ok with null.
 */
public interface IHttpListener {
	void response(boolean ok, IPR data, String msg);
}
