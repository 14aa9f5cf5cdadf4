package com.garlatro.novel.bean.pay

/**
 * WeChat user info; no field of it is read.
 */
class WxUserInfo
