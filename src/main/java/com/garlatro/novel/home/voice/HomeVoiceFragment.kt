/*
 * Drives the voice tab of the home screen. A scroll listener switches the shared home top bar
 * between transparent and opaque, while two separate requests fill a banner and a content list.
 * The current style is tracked in isTopTransparent, which within this file only the scroll
 * listener changes. setDefaultTopTransparent returns true for this tab. Both requests are bound to
 * DESTROY_VIEW, so their callbacks touch the view only while it exists.
 */
package com.garlatro.novel.home.voice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.MainActivity
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeCarouselBean
import com.garlatro.novel.bean.netbean.HomeThreeContentBean
import com.garlatro.novel.home.BaseHomeFourFragment
import com.garlatro.novel.home.HomeThreeAdapter
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.utils.ConvertUtils
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.widgets.BannerBlurryView
import com.trello.rxlifecycle3.android.FragmentEvent

class HomeVoiceFragment:BaseHomeFourFragment() {
    override fun setDefaultTopTransparent(): Boolean {
        return true
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_voice,container,false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<NestedScrollView>(R.id.nsv_home_voice).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // Above the threshold the bar turns opaque; at or below it, transparent. The flag
                // check means setTopTransparentStyle runs only when the threshold is crossed, not
                // on every scroll event. For example, if dp2px(163F) yields 489, scrolling from
                // 480 to 500 switches to opaque once, and going on to 900 does nothing. Restyling
                // needs the host to be MainActivity with mHomeFragment set, or the cast or !!
                // throws.
                if (scrollY>ConvertUtils.dp2px(163F)){
                    //停靠了
                    if (isTopTransparent){
                        (activity as MainActivity).mHomeFragment!!.setTopTransparentStyle(false)
                        isTopTransparent = false
                    }
                }else{
                    if (isTopTransparent){
                        // Already transparent, so there is nothing to restyle.
                        return
                    }else{
                        (activity as MainActivity).mHomeFragment!!.setTopTransparentStyle(true)
                        isTopTransparent = true
                    }
                }
            }

        })
        // Banner and list requests run independently and end with the view. Each binds its own
        // view when its response arrives.
        setBanner()
        getFourContent()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setBanner() {
        HttpCall.service.homeVoice()
            .compose(NetTransformer.transformer())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : HttpObserver<HomeCarouselBean>() {
                override fun success(result: HomeCarouselBean) {
                    // An empty list returns early and leaves the banner untouched.
                    if (result.items.isEmpty()) {
                        return
                    }
                    requireView().findViewById<BannerBlurryView>(R.id.bbv_home_voice).setImgUrlList(result.items)
                }
            })
    }

    private fun getFourContent() {
        // The request argument is DesUtil.encrypt("3"), and the same 3 is later passed to
        // HomeThreeAdapter.
        HttpCall.service.threeHomeContent(DesUtil.encrypt("3"))
            .compose(NetTransformer.transformer())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : HttpObserver<HomeThreeContentBean>() {
                override fun success(result: HomeThreeContentBean) {
                    // A null items list leaves the RecyclerView without a layout manager or
                    // adapter.
                    if (result.items==null) return
                    // Nested scrolling is off so the list moves with the enclosing
                    // NestedScrollView instead of scrolling on its own.
                    requireView().findViewById<RecyclerView>(R.id.rv_three_home_voice).setNestedScrollingEnabled(false)
                    requireView().findViewById<RecyclerView>(R.id.rv_three_home_voice).setHasFixedSize(true)
                    requireView().findViewById<RecyclerView>(R.id.rv_three_home_voice).layoutManager = LinearLayoutManager(activity)
                    requireView().findViewById<RecyclerView>(R.id.rv_three_home_voice).adapter = HomeThreeAdapter(R.layout.item_home_three,result.items,3,result.items.size)
                }
            })
    }
}
