package com.zentero.qcoinpay.json.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A set-mobile-password (or bind-mobile) flow, carried from screen to screen: whether it resets
 * the password, the caller that hears the result (broadcast getPackageName()+caller), and the
 * range of screens it closes at its end (from start tag on; keepStart "Y" keeps the start one).
 */
public class SetMPProcessModel implements Parcelable {
	private final String ifReset;
	private final String caller;
	private final int startTag;
	private final String keepStart;

	public SetMPProcessModel(String ifReset, String caller, int startTag, String keepStart) {
		this.ifReset = ifReset;
		this.caller = caller;
		this.startTag = startTag;
		this.keepStart = keepStart;
	}

	public boolean isReset() {
		return "Y".equals(ifReset);
	}

	public String getCallerKey() {
		return caller;
	}

	public int getStartTag() {
		return startTag;
	}

	public String getKeepStart() {
		return keepStart;
	}

	public int getProcessStart() {
		return startTag;
	}

	public String getProcessEnd() {
		return keepStart;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(ifReset);
		out.writeString(caller);
		out.writeInt(startTag);
		out.writeString(keepStart);
	}

	public static final Creator<SetMPProcessModel> CREATOR = new Creator<SetMPProcessModel>() {
		@Override
		public SetMPProcessModel createFromParcel(Parcel in) {
			return new SetMPProcessModel(in.readString(), in.readString(), in.readInt(), in.readString());
		}

		@Override
		public SetMPProcessModel[] newArray(int size) {
			return new SetMPProcessModel[size];
		}
	};
}
