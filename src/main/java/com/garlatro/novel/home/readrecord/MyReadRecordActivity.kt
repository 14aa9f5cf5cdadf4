/*
 * Shows the user's reading records and lets them select and delete some of them. getContent loads
 * records into recordList, and updateUi builds MyReadRecordAdapter over that same list or passes
 * it a new one, so row positions index recordList directly. The bar button switches edit mode,
 * which shows the edit panel and the row checkboxes. In edit mode, row clicks and checkbox clicks
 * both go through updateClick, which flips isSelect and refreshes the delete count. A delete sends
 * the selected ids, and on success only the unselected records are kept.
 */
package com.garlatro.novel.home.readrecord

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.R
import com.garlatro.novel.bean.home.ReadRecordList
import com.garlatro.novel.bean.netbean.ReadRecordBean
import com.garlatro.novel.home.cartoon.CartoonDetailActivity
import com.garlatro.novel.home.novel.NovelNewDetailActivity
import com.garlatro.novel.home.novel.detail.NovelDetailActivity
import com.garlatro.novel.net.BaseResponse
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_my_read_record.*

import org.json.JSONArray
import org.json.JSONObject

class MyReadRecordActivity : BaseActivity() {

    /**
     * Created by the first non-empty updateUi and null until then, so the bar button does nothing
     * before records arrive.
     */
    var adapter: MyReadRecordAdapter? = null

    /**
     * Also the adapter's data list. After a delete it is replaced and passed back through
     * updateUi, so both still refer to one list.
     */
    var recordList = arrayListOf<ReadRecordList>()

    override fun getBarStyleNum(): Int = BAR_RED

    override fun getLayoutId(): Int = R.layout.activity_my_read_record

    override fun initCreate() {

        setBarContent(View.OnClickListener {

            if (adapter == null)return@OnClickListener

            // Edit mode is read from the panel's visibility, not from a flag, and row clicks check
            // the same visibility.
            if (rl_my_read_record_edit.visibility == View.GONE) {
                rl_my_read_record_edit.visibility = View.VISIBLE
                setBarRightText("取消")
                adapter?.setShowImageCheckBox(true)
            } else {
                rl_my_read_record_edit.visibility = View.GONE
                setBarRightText("编辑")
                adapter?.setShowImageCheckBox(false)
            }

        }, "编辑")

        srl_read_record.setEnableRefresh(false)
        srl_read_record.setEnableLoadMore(false)

        tv_my_read_record_edit_all_select.setOnClickListener {
            // The action depends on the current label. "全选" marks every record selected and
            // changes the label to "反选"; any other label clears every record and restores "全选".
            if (tv_my_read_record_edit_all_select.text == "全选") {
                for (data in recordList) {
                    data.isSelect = true
                }
                tv_my_read_record_edit_all_select.text = "反选"
                adapter!!.notifyDataSetChanged()

            } else {
                for (data in recordList) {
                    data.isSelect = false
                }
                tv_my_read_record_edit_all_select.text = "全选"
                adapter!!.notifyDataSetChanged()
            }

            notifyNeedDeleteNumber()
        }

        tv_my_read_record_edit_all_delete.setOnClickListener {
            val ids = arrayListOf<Any>()
            for (data in recordList) {
                if (data.isSelect) {
                    ids.add(data.record.id)
                }
            }
            // With nothing selected, no request is sent.
            if (ids.isEmpty())return@setOnClickListener
            // For example, selected records with ids 5 and 9 produce {"id":[5,9]}, which is
            // encrypted before sending.
            deleteRecord(JSONObject().put("id",JSONArray(ids)).toString())
        }

        getContent()
    }

    private fun getContent() {
        // Each returned item is wrapped in a ReadRecordList and appended to recordList, then the
        // whole list is displayed.
        HttpCall.service.readRecord(DesUtil.encrypt("1"))
                .compose(NetTransformer.transformer())
                .compose(bindToLifecycle())
                .subscribe(object : HttpObserver<ReadRecordBean>() {
                    override fun success(result: ReadRecordBean) {
                        for (data in result.items) {
                            recordList.add(ReadRecordList(data))
                        }
                        updateUi(recordList)
                    }
                })
    }

    private fun updateUi(data: ArrayList<ReadRecordList>?) {

        // An empty list finishes the activity only if an adapter already exists, as after the last
        // records are deleted. An empty first load leaves the screen open with no adapter.
        if (data == null || data.isEmpty()) {
            recordList.clear()
            if (adapter != null)finish()
            return
        }

        if (adapter == null) {
            adapter = MyReadRecordAdapter(R.layout.item_my_read_record, data)
            rv_my_read_record.adapter = adapter

            adapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                if (rl_my_read_record_edit.visibility == View.VISIBLE) {
                    updateClick(position)
                } else {

                    // Indexing recordList by position works because the adapter shows the same
                    // list.
                    val id = recordList[position].record.anid.toInt()
                    val type = recordList[position].record.btype.toInt()

                    // btype selects the detail page: 1 cartoon, 2 new novel detail, 3 novel detail
                    when (type) {
                        1 -> CartoonDetailActivity.goDetailActivity(this, id)
                        2 -> NovelNewDetailActivity.goDetailActivity(this, id)
                        3 -> NovelDetailActivity.goDetailActivity(this, id)
                    }
                }
            }
        } else {
            adapter!!.setNewData(data)
        }
    }

    private fun deleteRecord(params:String){
        HttpCall.service.deleteRecordAll(DesUtil.encrypt(params))
                .compose(NetTransformer.transformerOriginal())
                .compose(ProgressTransformer(this))
                .compose(bindToLifecycle())
                .subscribe(object :HttpObserver<BaseResponse<String>>(){
                    override fun success(result: BaseResponse<String>) {
                        // transformerOriginal delivers the raw BaseResponse, so success has to be
                        // checked here.
                        if (result.isSuccess()){
                            tv_my_read_record_edit_all_delete.text = "删除(0)"
                            ToastUtil.getInstance().showToast("删除成功")
                            var tempList = arrayListOf<ReadRecordList>()
                            for (data in recordList) {
                                if (!data.isSelect) {
                                    tempList.add(data)
                                }
                            }
                            // The new list goes through updateUi so the adapter takes it too. If
                            // no records remain, updateUi finishes the activity.
                            recordList = tempList
                            notifyNeedDeleteNumber()
                            updateUi(recordList)
                        }else{
                            ToastUtil.getInstance().showToast("删除失败")
                        }
                    }
                })

    }

    fun updateClick(position: Int) {
        // Reached from row clicks in edit mode and from the adapter's checkbox listener. Only that
        // row is redrawn.
        recordList[position].isSelect = !recordList[position].isSelect
        adapter!!.notifyItemChanged(position)
        notifyNeedDeleteNumber()
    }

    /**
     * Recounts the selections over the whole list each time. For example, 2 selected out of 5
     * shows "删除(2)".
     */
    private fun notifyNeedDeleteNumber() {
        var number = 0

        for (data in recordList) {
            if (data.isSelect)number++
        }

        tv_my_read_record_edit_all_delete.text = "删除(${number})"
    }
}
