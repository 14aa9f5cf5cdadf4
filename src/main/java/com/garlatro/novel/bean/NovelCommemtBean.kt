/*
 * Mutable comment record with book and user fields; every field, btype included, is a String.
 */
package com.garlatro.novel.bean

data class NovelCommemtBean(
    var id:String,
    var status:String,
    var anid:String,
    var cid:String,
    var btype:String,
    var title:String,
    var coverpic:String,
    var user_id:String,
    var headimg:String,
    var nickname:String,
    var content:String,
    var create_time:String
)
