/*
 * Flat, mutable record of a trade response, with no defaults.
 */
package com.garlatro.novel.bean.pay

data class AliPayResultDetailBean(
    var code: String,
    var msg: String,
    var app_id: String,
    var out_trade_no: String,
    var trade_no: String,
    var total_amount: String,
    var seller_id: String,
    var charset: String,
    var timestamp: String
)
