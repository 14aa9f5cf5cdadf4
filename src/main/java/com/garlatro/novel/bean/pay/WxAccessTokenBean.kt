package com.garlatro.novel.bean.pay

/**
 * WeChat's answer to an access-token request: the user's openid and the token.
 */
data class WxAccessTokenBean(
    var openid: String,
    var access_token: String
)
