package com.zentero.framework.login;

/** A signed-in passport user: account name, qid, rd and the Q/T cookies. */
public class LoginInfo {
	public String logName;
	public String qid;
	public String rd;
	public String tCookie;
	public String qCookie;
}
