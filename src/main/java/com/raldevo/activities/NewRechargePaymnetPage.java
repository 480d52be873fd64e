package com.raldevo.activities;

/**
 * The payment page of a recharge that a screen waits for (request 1 of the astrologer lists, request 2 of
 * RaldevoGoldActvity through AppUtils.getRechargeIntent): extra "amount" (Double) is paid through the gateways
 * and payment calls of RechargePaymentPage (with "isDiscountAvail", the extra "discountPer" percent is shown and
 * credited with it); a completed recharge returns RESULT_OK instead of opening the wallet.
 */
public class NewRechargePaymnetPage extends RechargePaymentPage {

    @Override
    protected void onRechargeCompleted() {
        setResult(RESULT_OK);
        finish();
    }
}
