/*
 * Fixed integer ids in three blocks of ten: 3000000x for the five menu items and the two icons,
 * 3000001x for the parts of one list item, and 3000002x for the personal-centre screen, so no two
 * ids clash.
 */
package com.qihoo.gamecenter.sdk.suspend.res;

/** Ids of the floating menu's and the personal centre's views. */
public class ViewIds {
	public static final int firstItem = 30000001;
	public static final int secondItem = 30000002;
	public static final int thirdItem = 30000003;
	public static final int fourthItem = 30000004;
	public static final int fifthItem = 30000005;
	public static final int mainIcon = 30000006;
	public static final int moreIcon = 30000007;
	/**
	 * A list item's parts start a new block at 30000011, leaving room above the menu ids.
	 */
	public static final int ITEM_ICON = 30000011;
	public static final int ITEM_TITLE = 30000012;
	public static final int ITEM_DESC = 30000013;
	public static final int ITEM_TAG = 30000014;
	public static final int ITEM_BUTTON = 30000015;
	/**
	 * The personal-centre ids start at 30000021, after both blocks above.
	 */
	public static final int PERSONAL_CONTENT = 30000021;
	public static final int PERSONAL_CLOSE = 30000022;
	public static final int PERSONAL_LIST = 30000023;
	public static final int PERSONAL_LOADING = 30000024;
	public static final int PERSONAL_LOADING_PROGRESS = 30000025;
	public static final int PERSONAL_REFRESH = 30000026;
	public static final int PERSONAL_REFRESH_ICON = 30000027;
	public static final int PERSONAL_EMPTY_TIP = 30000028;
}
