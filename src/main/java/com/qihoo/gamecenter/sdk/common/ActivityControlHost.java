package com.qihoo.gamecenter.sdk.common;

/**
 * A host that hands its Activity lifecycle to an installed control and answers the caller of the
 * SDK screen.
 */
public interface ActivityControlHost extends ActivityHost {

	/** Installs the control that receives the host's lifecycle calls from now on. */
	void setActivityControl(BaseActivityControl control);

	/** Hands the result (JSON text) to the IDispatcherCallback that the caller registered. */
	void execCallback(String result);
}
