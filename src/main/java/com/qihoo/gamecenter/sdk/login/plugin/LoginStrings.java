package com.qihoo.gamecenter.sdk.login.plugin;

/**
 * The login plugin's texts by id. The resource pack that holds them is not part of the project,
 * so a lookup returns the id's own name.
 */
public final class LoginStrings {

	public enum StringId {
		io_exception, network_not_connected, nosimcard_dlg_title, phonenumgetfailed_dlg_title,
		reg360account_dlg_title, serverret_phonenum_invilad, use_ohter_phone_btn, use_other_phone_edit_hint,
		use_other_phone_edit_txt, use_other_phone_second_choice, use_other_phone_tip, use_other_phone_tip2
	}

	private LoginStrings() {
	}

	public static String getString(StringId id) {
		return id.name();
	}
}
