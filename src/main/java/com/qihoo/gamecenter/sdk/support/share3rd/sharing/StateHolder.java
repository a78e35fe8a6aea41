/*
 * Mutable holder of an enabled flag and label, starting disabled and empty.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sharing;

public class StateHolder{
    public boolean enabled = false;
    public String label = "";
}
