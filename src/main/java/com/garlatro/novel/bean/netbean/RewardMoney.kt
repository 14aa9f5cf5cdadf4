/*
 * Wraps one string value; RewardMoneyResult lists these in price_info.
 */
package com.garlatro.novel.bean.netbean

data class RewardMoney(
    val value:String
)
