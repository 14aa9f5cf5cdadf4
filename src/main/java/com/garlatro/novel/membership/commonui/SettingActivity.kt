/*
 * Shows the app's total cache size on the clean-history item and clears all cache when that item
 * is tapped. `initCreate` registers the click listener and fills in the size. Each click clears
 * the cache and then recomputes the label through `setTotalCache`.
 */
package com.garlatro.novel.membership.commonui

import android.view.View

import com.garlatro.novel.BaseActivity
import com.garlatro.novel.R
import com.garlatro.novel.utils.MemoryCacheUtil
import com.garlatro.novel.widgets.CustomItemBar
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity(), CustomItemBar.ItemClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun getBarStyleNum(): Int {
        return BaseActivity.BAR_ORANGE
    }

    override fun initCreate() {
        tv_setting_clean_history.itemClickListener = this
        setTotalCache()
    }

    private fun setTotalCache() {
        // The size comes from `MemoryCacheUtil` on every call, so the label always reflects the
        // current cache.
        tv_setting_clean_history.setRightText("立即清理(" + MemoryCacheUtil.getTotalCacheSize(applicationContext) + ")")
    }

    override fun onItemClick(v: View, leftTitle: String, rightTitle: String) {
        val id = v.id
        if (id == tv_setting_clean_history.id) {
            MemoryCacheUtil.clearAllCache(applicationContext)
            setTotalCache()
        }
    }

}
