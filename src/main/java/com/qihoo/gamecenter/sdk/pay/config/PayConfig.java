package com.qihoo.gamecenter.sdk.pay.config;

/**
 * The user's mobile pay-password settings as the pay module last learned them: the password
 * state (1 set, 0 not set, 2 unknown), the Q-coin password switch and the small no-password
 * limit.
 */
public final class PayConfig {

    private static int payState = 2;
    private static int qcoinPwdSwitch = 0;
    private static final String pwdAccount = "";
    private static boolean limitOpen = false;
    private static int limitAmount = 0;

    private PayConfig() {
    }

    /** The module offers the mobile pay password. */
    public static boolean isPwdSupported() {
        return true;
    }

    public static int getPwdState() {
        return payState;
    }

    public static void setPayState(int state) {
        payState = state;
    }

    public static void setQcoinPwdSwitch(int state) {
        qcoinPwdSwitch = state;
    }


    public static String getPwdAccount() {
        return pwdAccount;
    }


    public static boolean isLimitOpen() {
        return limitOpen;
    }

    public static void setLimitOpen(boolean open) {
        limitOpen = open;
    }

    public static void setLimitAmount(int fen) {
        limitAmount = fen;
    }

}
