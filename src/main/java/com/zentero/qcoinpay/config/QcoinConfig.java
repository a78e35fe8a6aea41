package com.zentero.qcoinpay.config;

/**
 * The signed-in user of the Q-coin screens (qid and the passport's Q/T cookies, set by the flow
 * starters of QcoinUtil) and the flags read on exit.
 */
public class QcoinConfig {
	public static String qid;
	public static String qcookie;
	public static String tcookie;
	/** "Y" when the user has a mobile password, "N" when not, else unknown. */
	public static String hasMobilePwd;
	/** "Y" when the order supports Q-coin payment. */
	public static String supportFlag;
}
