/*
 * Holds one user's account record as a data class whose properties are all Strings, so the
 * generated equals, hashCode, toString and copy cover every field.
 */
package com.garlatro.novel.bean

/**
 * Only the first five parameters have defaults, so callers must pass openid through role; money is
 * the sole var and can change after construction.
 */
data class UserInfo(
    val id: String = "",
    val rmb: String = "0",
    var money: String = "0",
    val mch: String = "",
    val unionid: String = "",
    val openid: String,
    val nickname: String,
    val sex: String,
    val headimg: String,
    val true_name: String,
    val mobile: String,
    val pass: String,
    val birth: String,
    val cardno: String,
    val join_time: String,
    val subscribe: String,
    val parent: String,
    val agents: String,
    val charge_total: String,
    val title: String,
    val viptime: String,
    val autobuy: String,
    val isblack: String,
    val wxpic: String,
    val token: String,
    val token_time: String,
    val qq: String,
    val weixin: String,
    val name: String,
    val role: String) {
}
