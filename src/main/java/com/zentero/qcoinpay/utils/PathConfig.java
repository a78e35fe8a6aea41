package com.zentero.qcoinpay.utils;

/** The folder of the resource pack given by the starter (extra basefolder_load). */
public class PathConfig {
	public static String resDir;
}
