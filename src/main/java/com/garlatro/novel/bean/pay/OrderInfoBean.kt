/*
 * Mutable record pairing ids with key strings and a content string.
 */
package com.garlatro.novel.bean.pay

data class OrderInfoBean(
    var id: String,
    var app_id: String,
    var private_key: String,
    var public_key: String,
    var content: String
)
