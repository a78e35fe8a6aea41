package com.belsanex.android.ahelper;

/**
 * Handed to the code-listener service object by APaymentCodeManager.setCodeListener.
 */
public interface APaymentCodeListener {
    /**
     * 回调方法
     * @param apay_code 支付的结果码
     * @param code 计费点相关联的支付编码
     * @param orderid 订单号
     * @param price 支付的金额
     * @param extra 附加信息
     */
    public void onCallBack(int apay_code,String code,String orderid,int price,String extra);
}
