/*
 * Opens an advertisement link in a WebView screen with no title bar. The companion starter puts
 * the URL in the "adLinkUrl" extra. onCreate then sets up the WebView: in-view navigation,
 * JavaScript, DOM storage, zoom, wide viewport and no local file access. It loads the URL if one
 * was supplied and only logs otherwise.
 */
package com.garlatro.novel.home.reader

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.garlatro.novel.R
import com.garlatro.novel.utils.LogUtil
import kotlinx.android.synthetic.main.activity_advert_detail.*

class AdvertDetailActivity : AppCompatActivity() {
    companion object {
        /**
         * The extra key "adLinkUrl" must match the key onCreate reads back. The given context is
         * used directly to start the activity.
         */
        fun startAdvertDialogActivity(context: Context, adLinkUrl: String) {
            val intent = Intent(context, AdvertDetailActivity::class.java)
            intent.putExtra("adLinkUrl", adLinkUrl)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_advert_detail)
        // A plain WebViewClient keeps link navigation inside wv_advert instead of handing the URL
        // to another app.
        wv_advert.webViewClient = WebViewClient()
        val settings = wv_advert.settings
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.pluginState = WebSettings.PluginState.ON
        settings.useWideViewPort = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.setLoadWithOverviewMode(true)
        // 设置默认使用 UTF-8 编码
        settings.defaultTextEncodingName = "UTF-8"
        settings.allowContentAccess = true
        settings.allowFileAccess = false
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.javaScriptEnabled = true
        settings.setSupportZoom(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        wv_advert.webChromeClient = object : WebChromeClient() {
        }

        var adLinkUrl = ""
        // If reading the extra throws, the catch leaves adLinkUrl at its empty default, so the
        // else branch logs instead of loading.
        try {
            adLinkUrl = intent.getStringExtra("adLinkUrl")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (adLinkUrl.isNotEmpty()) {
            wv_advert.loadUrl(adLinkUrl)
        } else {
            LogUtil.e("error url : $adLinkUrl")
        }
    }
}
