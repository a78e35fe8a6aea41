package com.zentero.qcoinpay;

/** Starts the Q-coin flows and keeps the path of the resource pack. */
public class QcoinUtil {

	private static String sResFullPath;

	/** The resource pack's path (relative to the assets); the strings and art come by id. */
	public static void setResFullPath(String path) {
		sResFullPath = path;
	}
}
