package com.garlatro.novel.bean.pay

/**
 * A WeChat prepay order from the server; every field goes into the pay request.
 */
data class WxPrePayOrderBean(
    var partnerid: String,
    var prepayid: String,
    var noncestr: String,
    var sign: String,
    var packages: String,
    var timestamp: String
)
