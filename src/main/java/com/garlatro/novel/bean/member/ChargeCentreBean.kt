/*
 * Holds an account summary and two menu item lists, any of which may be null, so callers must
 * check each before use.
 */
package com.garlatro.novel.bean.member

import java.util.ArrayList

data class ChargeCentreBean(
    val user: ChargeCentreMoneyBean?,
    val items1: ArrayList<MenuDetailBean>?,
    val items2: ArrayList<MenuDetailBean>?
)
