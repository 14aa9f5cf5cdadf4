/*
 * Shows the novel home tab. It fetches a banner behind a progress transformer and a content list
 * for the value "2". A scroll listener switches the home screen's top bar between transparent and
 * opaque styles around a fixed offset. The inherited isTopTransparent flag holds the style last
 * applied, so the host is called only on a change. Both requests are bound to the view's
 * lifecycle, and their callbacks find views through requireView().
 */
package com.garlatro.novel.home.novel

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
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.ConvertUtils
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.widgets.BannerBlurryView
import com.trello.rxlifecycle3.android.FragmentEvent

class HomeNovelFragment : BaseHomeFourFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_novel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The requests are started before the scroll listener is registered; both finish
        // asynchronously.
        setBanner()
        setFourContent()
        // The listener is attached to the nsv_home scroll view inside this fragment's layout.
        requireView().findViewById<NestedScrollView>(R.id.nsv_home).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(
                v: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Scroll offsets above the dp2px value of 163 select the opaque style; offsets at
                // or below it select the transparent one.
                if (scrollY > ConvertUtils.dp2px(163f)) {
                    // Skipping when the flag already matches means the host is called only once
                    // per crossing.
                    if (!isTopTransparent) {
                        return
                    }
                    (activity as MainActivity).mHomeFragment!!.setTopTransparentStyle(false);
                    // The flag is written after the call, so it always reflects the style last
                    // sent to the host.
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
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setBanner() {
        HttpCall.service.homeNovel()
            .compose(NetTransformer.transformer())
            .compose(ProgressTransformer(activity!!))
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : HttpObserver<HomeCarouselBean>() {
                override fun success(result: HomeCarouselBean) {
                    // An empty item list returns before any view lookup, and the banner keeps its
                    // laid-out state.
                    if (result.items.isEmpty()) {
                        return
                    }
                    // requireView() throws on its own if there is no view, so this check only
                    // guards against the banner id missing from the layout.
                    if (requireView().findViewById<BannerBlurryView>(R.id.bbv_home_novel) != null) {
                        requireView().findViewById<BannerBlurryView>(R.id.bbv_home_novel).setImgUrlList(result.items)
                    }
                }
            })
    }

    private fun setFourContent() {
        // "2" is the value sent for this tab, encrypted with DesUtil; the cartoon tab sends "1".
        HttpCall.service.threeHomeContent(DesUtil.encrypt("2"))
            .compose(NetTransformer.transformer())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : HttpObserver<HomeThreeContentBean>() {
                override fun success(result: HomeThreeContentBean) {
                    // A null items list leaves the list without a layout manager or adapter.
                    if (result.items != null) {
                        // With nested scrolling off, the list scrolls as part of the surrounding
                        // NestedScrollView.
                        requireView().findViewById<RecyclerView>(R.id.rv_three_home).setNestedScrollingEnabled(false);
                        requireView().findViewById<RecyclerView>(R.id.rv_three_home).setHasFixedSize(true);
                        requireView().findViewById<RecyclerView>(R.id.rv_three_home).setLayoutManager(
                            LinearLayoutManager(activity)
                        );
                        // The adapter receives the same 2 that was sent in the request, together
                        // with the item count.
                        requireView().findViewById<RecyclerView>(R.id.rv_three_home)
                            .setAdapter(
                                HomeThreeAdapter(
                                    R.layout.item_home_three,
                                    result.items,
                                    2,
                                    result.items!!.size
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
