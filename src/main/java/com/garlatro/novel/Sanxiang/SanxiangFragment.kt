/*
 * Third main tab: when its view is made it asks the server's sanxiangget call for a JSON answer,
 * takes the HTML in its data field and shows it in the layout's WebView.
 */
package com.garlatro.novel.Sanxiang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.fragment.app.Fragment

import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.R
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver

import org.json.JSONObject

/**
 * 主界面第三个标签页：显示 sanxiangget 返回的页面
 */
class SanxiangFragment : Fragment() {

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sanxiang, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request runs on every onViewCreated, so a recreated view fetches the page again.
        HttpCall.service.sanxiangget().compose(NetTransformer.transformerOriginal())
                .subscribe(object : HttpObserver<String>() {
                    override fun success(result: String) {
                        // "data" holds the page as HTML text; an empty one was dropped by HttpCall.
                        val data = JSONObject(result).optString("data")
                        // loadDataWithBaseURL takes the HTML as plain text, unlike loadData, which
                        // needs it percent- or base64-encoded; the null base URL makes relative
                        // links resolve against about:blank.
                        view.findViewById<WebView>(R.id.web_sanxiang).loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
                    }
                })
    }
}
