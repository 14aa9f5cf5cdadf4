/*
 * Read-only settings record, unlike the mutable beans beside it; mch_id is numeric.
 */
package com.garlatro.novel.bean.pay

data class AppSettingParamBean(
    val id: Int,
    val app_id: String,
    val app_secret: String,
    val mch_key: String,
    val mch_id: Int
)
