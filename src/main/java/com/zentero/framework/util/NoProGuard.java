package com.zentero.framework.util;

/** Marks a class whose names are kept by the obfuscator. */
public interface NoProGuard {
}
