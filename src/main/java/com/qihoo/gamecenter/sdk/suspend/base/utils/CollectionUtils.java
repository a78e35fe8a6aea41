/*
 * Null-tolerant emptiness check: a null collection counts as empty.
 */
package com.qihoo.gamecenter.sdk.suspend.base.utils;

import java.util.Collection;

public class CollectionUtils {

	public static boolean isEmpty(Collection c) {
		return c == null || c.isEmpty();
	}
}
