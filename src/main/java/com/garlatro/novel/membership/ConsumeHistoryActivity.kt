/*
 * Loads the signed-in user's consumption history from the service and shows it in a RecyclerView
 * through ConsumeHistoryAdapter. initCreate sets the month label, builds an empty list and the
 * adapter, wires pull-to-refresh and the list view, and then makes the first request.
 * Pull-to-refresh clears the list and repeats the request, and every path through
 * requestHistoryBill ends the refresh indicator. The activity and the adapter share one list
 * reference, so each new value of data is also assigned to billAdapter.data before
 * notifyDataSetChanged.
 */
package com.garlatro.novel.membership

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.MyApplication
import com.garlatro.novel.R
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class ConsumeHistoryActivity : BaseActivity() , ConsumeHistoryAdapter.OnItemClickListener{
    override fun getBarStyleNum(): Int {
        return BaseActivity.BAR_ORANGE
    }

    lateinit var billAdapter: ConsumeHistoryAdapter
    lateinit var data:List<HistoryDetailBean>

    override fun getLayoutId(): Int = R.layout.activity_consume_history

    private val TAG = "ConsumeHistoryActivity"

    override fun initCreate() {
        // The pattern gives the four-digit year, a dash and the two-digit month, using the
        // device's default locale and time zone.
        val currentMonth = SimpleDateFormat("yyyy-MM").format(Date())
        findViewById<TextView>(R.id.tv_consume_history_time).text=currentMonth
        data=ArrayList<HistoryDetailBean>()
        val context: Context = this
        billAdapter= ConsumeHistoryAdapter(context,data)

        findViewById<SmartRefreshLayout>(R.id.srl_consumeH_refresh)
            .setOnRefreshListener {
                // The old rows are cleared before the request, so the list stays empty if the
                // request fails or no user is set.
                data=ArrayList<HistoryDetailBean>()
                billAdapter.data=data
                billAdapter.notifyDataSetChanged()
                requestHistoryBill()
            }
        findViewById<SmartRefreshLayout>(R.id.srl_consumeH_refresh).setOnLoadMoreListener { }

        findViewById<RecyclerView>(R.id.rlv_consume_history_list)
                .addItemDecoration(DividerItemDecoration(context,DividerItemDecoration.VERTICAL))

        findViewById<RecyclerView>(R.id.rlv_consume_history_list).layoutManager=
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rlv_consume_history_list).adapter=billAdapter
        // This is set before the first layout pass binds any row, so the adapter attaches a click
        // handler to every row.
        billAdapter.onItemClickListener=this

        requestHistoryBill()
    }
    private fun requestHistoryBill(){
        // Without userInfo no request is made and the list keeps its current contents; the
        // refresh indicator still ends.
        if (MyApplication.INSTANCE.userInfo!=null){
            // bindToLifecycle ties the subscription to this activity's lifecycle, so the callbacks
            // below are not delivered after the activity is gone.
            HttpCall.service.consumeHistory()
                    .compose(NetTransformer.transformer())
                    .compose(bindToLifecycle())
                    .compose(ProgressTransformer(this))
                    .subscribe(object : HttpObserver<ConsumeHistoryBean>(){
                        override fun success(result: ConsumeHistoryBean) {
                            findViewById<SmartRefreshLayout>(R.id.srl_consumeH_refresh).finishRefresh()
                            // The server list replaces the current one, and the adapter is pointed
                            // at the same list so that its item count matches.
                            data=result.items
                            billAdapter.data=data
                            billAdapter.notifyDataSetChanged()
                        }

                        override fun onError(e: Throwable) {
                            // The base error handling still runs, but the list keeps what it had,
                            // which is empty after a refresh.
                            super.onError(e)
                            findViewById<SmartRefreshLayout>(R.id.srl_consumeH_refresh).finishRefresh()
                        }
                    })
        } else {
            findViewById<SmartRefreshLayout>(R.id.srl_consumeH_refresh).finishRefresh()
        }
    }
    override fun onItemClick(view: View, position: Int, any: Any) {
    }

}
