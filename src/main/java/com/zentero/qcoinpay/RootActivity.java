package com.zentero.qcoinpay;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The Q-coin activities alive, each with its start tag (a sequence number given at creation), so
 * that a flow of screens can be closed together.
 */
public class RootActivity extends Activity {

	static final List<RootActivity> LIVE = new ArrayList<RootActivity>();
	private static int sNextTag = 1;

	private int mStartTag;

	/** Takes the next start tag; call in onCreate. */
	protected void register() {
		mStartTag = sNextTag++;
		LIVE.add(this);
	}

	protected void unregister() {
		LIVE.remove(this);
	}

	public int getStartTag() {
		return mStartTag;
	}

	/** The tag that the next Q-coin activity will get: the start of a flow about to be opened. */
	public static int nextTag() {
		return sNextTag;
	}

	/** Closes the activity with the tag and every one opened after it. */
	public static void finishAll(int startTag) {
		finishWithTag(startTag, "N");
	}

	/** Closes the activities opened after the tagged one, and the tagged one too unless keepStart is "Y". */
	public static void finishWithTag(int startTag, String keepStart) {
		for (RootActivity a : new ArrayList<RootActivity>(LIVE)) {
			if (a.mStartTag > startTag || (a.mStartTag == startTag && !"Y".equals(keepStart))) {
				a.finish();
			}
		}
	}
}
