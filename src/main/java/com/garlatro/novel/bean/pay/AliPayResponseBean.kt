/*
 * Holds a payment result: status string, an optional nested result, and memo.
 */
package com.garlatro.novel.bean.pay

data class AliPayResponseBean(
    var resultStatus: String = "",
    var resultBean: AliPayResultBean?,
    var memo: String = ""
)
