package com.qihoo.gamecenter.sdk.suspend.model;

/** An entry of the floating menu as ItemSelectListener reports it. */
public class ItemData {
}
