package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

/** An icon of the second ("more") row; it moves like those of the first. */
public class MoreMenuIconItem extends MenuIconItem {
}
