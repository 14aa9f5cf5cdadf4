/*
 * Shows the home video tab. Once the view exists, it requests the video list and, when the
 * response arrives, fills a vertical RecyclerView through HomeVideoAdapter. Tapping a row opens
 * VideoDetailActivity with the row's id under the "id" extra, but only for a logged-in user.
 * Anyone else gets a toast and is sent on through gotoLoginAct. The request is bound to
 * DESTROY_VIEW, so a response after the view is gone never reaches the callback.
 */
package com.garlatro.novel.home.video

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeVideoBean
import com.garlatro.novel.home.BaseHomeFourFragment
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.utils.ToastUtil
import com.trello.rxlifecycle3.android.FragmentEvent

class HomeVideoFragment:BaseHomeFourFragment() {
    /**
     * Returns false, so this tab does not start with a transparent top bar, unlike the voice tab,
     * which returns true.
     */
    override fun setDefaultTopTransparent(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_dialogue,container,false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        getContent()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun getContent() {
        HttpCall.service.homeVideo()
            .compose(NetTransformer.transformer())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : HttpObserver<HomeVideoBean>() {
                override fun success(result: HomeVideoBean) {
                    // This runs when the response arrives; the request ends with the view, so the
                    // view and activity are still there.
                    requireView().findViewById<RecyclerView>(R.id.rv_home_video_content).layoutManager = LinearLayoutManager(activity!!)
                    // The adapter wraps result.items directly, and the click handler below reads
                    // ids back from that same list.
                    val adapter = HomeVideoAdapter(R.layout.item_home_video_content, result.items)
                    requireView().findViewById<RecyclerView>(R.id.rv_home_video_content).adapter = adapter
                    adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                        override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                            if (MyApplication.INSTANCE.isLogin) {
                                // The cast holds because this listener is only set on the
                                // HomeVideoAdapter created just above.
                                val id = (quickAdapter as HomeVideoAdapter).getVideoId(position)
                                val intent = Intent(activity!!, VideoDetailActivity::class.java)
                                intent.putExtra("id", id)
                                activity!!.startActivity(intent)
                            }else{
                                ToastUtil.getInstance().showToast(activity!!.resources.getString(R.string.login_first))
                                gotoLoginAct()
                            }
                        }

                    }
                }
            })
    }
}
