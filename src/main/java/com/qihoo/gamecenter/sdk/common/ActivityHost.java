package com.qihoo.gamecenter.sdk.common;

/**
 * The Activity that hosts an SDK screen (ContainerActivity). It has no members: every
 * implementer is an Activity, and callers cast it to one.
 */
public interface ActivityHost {
}
