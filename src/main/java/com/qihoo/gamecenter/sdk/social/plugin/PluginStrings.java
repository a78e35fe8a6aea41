package com.qihoo.gamecenter.sdk.social.plugin;

/**
 * Texts of the social plug-in by key. The text pack is not part of the project, so a lookup
 * returns the key's own name.
 */
public class PluginStrings {

	public enum ResourceKey {
		network_not_connected
	}

	public static String getString(ResourceKey key) {
		return key.name();
	}
}
