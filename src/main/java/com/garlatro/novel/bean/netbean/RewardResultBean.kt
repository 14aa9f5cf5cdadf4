/*
 * Holds eleven string fields; being a plain class, not a data class, it compares by reference.
 */
package com.garlatro.novel.bean.netbean

class RewardResultBean(
    val sn:String,
    val user_id:String,
    val nickname:String,
    val anid:String,
    val atitle:String,
    val coverpic:String,
    val money:String,
    val pay_time:String,
    val date:String,
    val create_time:String,
    val separate:String
)
