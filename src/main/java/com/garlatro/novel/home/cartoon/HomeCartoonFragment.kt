/*
 * Shows the cartoon home tab. A scroll listener switches the home screen's top bar between
 * transparent and opaque styles as the page crosses a fixed offset. Two network requests fill a
 * blurred banner and a content list. The inherited isTopTransparent flag records the style last
 * applied, so the host is called only when the style changes. The tab reports a transparent top by
 * default.
 */
package com.garlatro.novel.home.cartoon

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

class HomeCartoonFragment : BaseHomeFourFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_cartoon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listener is registered before the requests start and lives as long as the scroll
        // view.
        requireView().findViewById<NestedScrollView>(R.id.nsv_home_cartoon).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(
                v: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // The threshold is 163 run through ConvertUtils.dp2px. A scrollY above it selects
                // the opaque style, and a scrollY equal to or below it selects the transparent
                // one.
                if (scrollY > ConvertUtils.dp2px(163f)) {
                    // Returning early when the style already matches stops the host from being
                    // called on every scroll event past the threshold.
                    if (!isTopTransparent) {
                        return
                    }
                    (activity as MainActivity).mHomeFragment!!.setTopTransparentStyle(false);
                    // The flag is updated only after the host has applied the style, so later
                    // events compare against what is on screen.
                    isTopTransparent = false;
                } else {
                    if (isTopTransparent) {
                        return
                    }
                    (activity as MainActivity).mHomeFragment!!.setTopTransparentStyle(true);
                    isTopTransparent = true;
                }
            }

        })
        // Both requests are asynchronous and end with the view, so their callbacks, which look
        // views up through requireView(), run only while it exists.
        setBanner()
        getFourContent()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setBanner() {
        // An empty item list leaves the banner as laid out; otherwise the item list is handed to
        // the BannerBlurryView.
        HttpCall.service.homeCartoon()
            .compose(NetTransformer.transformer())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : HttpObserver<HomeCarouselBean>() {
                override fun success(result: HomeCarouselBean) {
                    if (result.items.isEmpty()) {
                        return
                    }
                    requireView().findViewById<BannerBlurryView>(R.id.bbv_home_cartoon).setImgUrlList(result.items)
                }
            })
    }

    private fun getFourContent() {
        // The value "1" is encrypted with DesUtil before it is sent; the novel tab uses the same
        // endpoint with "2".
        HttpCall.service.threeHomeContent(DesUtil.encrypt("1"))
            .compose(NetTransformer.transformer())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : HttpObserver<HomeThreeContentBean>() {
                override fun success(result: HomeThreeContentBean) {
                    // When items is null, the list gets no layout manager or adapter and stays
                    // empty.
                    if (result.items != null) {
                        // Disabling nested scrolling lets the list move with the enclosing
                        // NestedScrollView instead of scrolling on its own.
                        requireView().findViewById<RecyclerView>(R.id.rv_three_home_cartoon).setNestedScrollingEnabled(false);
                        requireView().findViewById<RecyclerView>(R.id.rv_three_home_cartoon).setHasFixedSize(true);
                        requireView().findViewById<RecyclerView>(R.id.rv_three_home_cartoon).setLayoutManager(
                            LinearLayoutManager(activity)
                        );
                        // The 1 passed here is the same value sent in the request, followed by the
                        // number of items received.
                        requireView().findViewById<RecyclerView>(R.id.rv_three_home_cartoon)
                            .setAdapter(
                                HomeThreeAdapter(
                                    R.layout.item_home_three,
                                    result.items,
                                    1,
                                    result.items.size
                                )
                            );
                    }
                }
            })
    }

    override fun setDefaultTopTransparent(): Boolean {
        return true
    }
}
