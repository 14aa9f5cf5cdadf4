/*
 * Holds money and viptime as non-null text, not parsed numbers or dates.
 */
package com.garlatro.novel.bean.member

data class ChargeCentreMoneyBean(
    val money: String,
    val viptime: String

)
