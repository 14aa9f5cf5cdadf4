/*
 * Shows a dialog built from R.layout.dialog_gonggao that the user cannot dismiss by tapping
 * outside or pressing back. The dialog takes 80% of the screen's width and height and has a
 * transparent window background.
 */
package com.garlatro.novel.widgets

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import com.garlatro.novel.R
import org.json.JSONObject

class gonggaoDialog(var mcontext: Context, jsonObject: JSONObject) : Dialog(mcontext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutInflater.from(mcontext).inflate(R.layout.dialog_gonggao, null))
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // The size is set after setContentView and comes from the display metrics; for example, a
        // 1080 px wide screen gives a window 864 px wide.
        window!!.attributes.width = (mcontext.resources.displayMetrics.widthPixels * 0.8).toInt()
        window!!.attributes.height = (mcontext.resources.displayMetrics.heightPixels * 0.8).toInt()
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }
}
