/*
 * Describes one menu entry, with every field as text.
 */
package com.garlatro.novel.bean.member

/**
 * Every property defaults to an empty string, so a partial construction still builds, and
 * data-class equality compares all thirteen fields.
 */
data class MenuDetailBean(
    val id: String = "",
    val money: String = "",
    val smoney: String = "",
    val lv: String = "",
    val desc: String = "",
    val ishot: String = "",
    val ismonth: String = "",
    val isyear: String = "",
    val ishalf: String = "",
    val isover: String = "",
    val isopen: String = "",
    val ischoose: String = "",
    val isonce: String = ""
) {
}
