package com.zentero.framework.net.callback;

import org.apache.http.Header;

/** The answer of an HttpConnection request, on the main thread. */
public interface TaskRequester {
	void onSuccess(Header[] headers, String content);

	void onFailed(int stateCode);
}
