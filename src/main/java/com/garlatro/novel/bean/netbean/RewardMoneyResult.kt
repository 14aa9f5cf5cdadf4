/*
 * Pairs the user_money string with a price_info list of RewardMoney values.
 */
package com.garlatro.novel.bean.netbean

import java.util.ArrayList

data class RewardMoneyResult(
    val user_money:String,
    val price_info:ArrayList<RewardMoney>
)
