/*
 * Pairs a trade response detail with its sign and sign_type strings.
 */
package com.garlatro.novel.bean.pay

data class AliPayResultBean(
    var alipay_trade_app_pay_response: AliPayResultDetailBean,
    var sign: String,
    var sign_type: String
)
