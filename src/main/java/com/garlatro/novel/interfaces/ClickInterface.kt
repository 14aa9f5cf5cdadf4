/*
 * Callbacks for taps on a middle title, a left image and a right title; the titles may be null.
 */
package com.garlatro.novel.interfaces

interface ClickInterface {
    fun onMiddleTitleClick(title: String?)
    fun onLeftImgClick()
    fun onRightTitleClick(title: String?)
}
