/*
 * Drives the charge screen, reached from a novel's reward dialog through its charge link. It
 * checks the two package grids and that only one package across both grids stays selected. It also
 * checks the unpaid orders each pay button places on the stub server and the balance refresh after
 * a successful payment result.
 */
package com.garlatro.novel.membership

import android.content.Intent
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.garlatro.novel.R
import com.garlatro.novel.home.novel.NovelNewDetailActivity
import com.garlatro.novel.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

class ChargeCentreTest : MemberAppTest() {

    @Test
    fun packagesOneSelectionUnpaidOrdersAndRefresh() {
        val mobile = freshMobile()
        register(mobile)
        val detail = Robolectric.buildActivity(NovelNewDetailActivity::class.java, Intent().putExtra("id", 201)).setup().get()
        click(detail, R.id.ll_novel_new_pay)
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_novel_goto_charge) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_novel_goto_charge).performClick()
        val charge = next(detail, ChargeCentreActivity::class.java)
        val books = charge.findViewById<GridView>(R.id.gl_charge_book_icon)
        val vips = charge.findViewById<GridView>(R.id.gl_charge_vip_icon)
        // Four coin packages and three VIP packages must be loaded before any selection is made.
        waitUntil { books.adapter.count == 4 && vips.adapter.count == 3 }
        assertTrue(texts(charge).containsAll(listOf("6元", "168元", "月度VIP 30天")))
        click(charge, R.id.btn_charge_wechat_pay)
        assertEquals("请先选择套餐!", toast())
        // Builds a fresh row from the adapter, so the title color reflects the adapter's current
        // selection rather than a laid-out child; a selected row's title is white.
        fun upColor(grid: GridView, i: Int) =
            grid.adapter.getView(i, null, grid).findViewById<TextView>(R.id.tv_up_down_title).currentTextColor
        val white = charge.resources.getColor(R.color.white)
        books.performItemClick(null, 1, 1)
        vips.performItemClick(null, 2, 2)
        // Picking VIP row 2 after book row 1 leaves only the VIP row highlighted, because the two
        // grids share one selection.
        assertEquals(listOf(false, true), listOf(upColor(books, 1) == white, upColor(vips, 2) == white))
        click(charge, R.id.btn_charge_wechat_pay)
        waitUntil { StubServer.orders(mobile).size == 1 }
        books.performItemClick(null, 0, 0)
        assertEquals(listOf(true, false), listOf(upColor(books, 0) == white, upColor(vips, 2) == white))
        click(charge, R.id.btn_charge_ali_pay)
        waitUntil { StubServer.orders(mobile).size == 2 }
        // Each pay button records an order for the selection current at that moment, and neither
        // order is paid, so the server balance stays 0.
        assertEquals(listOf("wechat vip 13 unpaid", "alipay coins 1 unpaid"), StubServer.orders(mobile))
        assertEquals(0, StubServer.coins(mobile))

        StubServer.setCoins(mobile, 777)
        // A success code of 0 from the payment result screen must make the still-open charge
        // screen reload the balance the server now holds.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().onResp(PayResp().apply { errCode = 0 })
        waitUntil { charge.findViewById<TextView>(R.id.tv_member_money).text.toString() == "777\n剩下数量" }
    }
}
