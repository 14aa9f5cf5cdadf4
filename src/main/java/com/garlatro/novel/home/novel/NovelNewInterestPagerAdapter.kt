/*
 * Builds the pages of a ViewPager from a list of pages, where each inner list holds the items for
 * one page. Each page has three slots. Each slot's view stores its bean as a tag, and the adapter
 * itself listens for clicks on every slot. When a slot is clicked, onClick reads that tag and
 * opens a detail screen chosen by the item's btype. Pages are inflated fresh each time and removed
 * when destroyed. The page view itself is the key the pager tracks, which is why isViewFromObject
 * compares by identity.
 */
package com.garlatro.novel.home.novel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.NovelNewInterestBean
import com.garlatro.novel.home.cartoon.CartoonDetailActivity
import com.garlatro.novel.home.novel.detail.NovelDetailActivity
import com.garlatro.novel.utils.GlideUtils

/**
 *
 * DESC：小说更新ViewPager 适配器
 */
class NovelNewInterestPagerAdapter(private val context: Context,
                                   private val iList: List<List<NovelNewInterestBean>>) : PagerAdapter(), View.OnClickListener {

    /**
     * The tag is set in instantiateItem. Empty slots are made invisible, and an invisible view
     * gets no clicks, so the tag here is a bean. A btype of 1 opens the cartoon detail screen, 2
     * opens NovelNewDetailActivity and 3 opens NovelDetailActivity. Any other value does nothing.
     */
    override fun onClick(v: View) {
        val bean = v.tag as NovelNewInterestBean
        val type = bean.btype.toInt()
        when (type) {
            1 -> CartoonDetailActivity.goDetailActivity(context, bean.id.toInt())
            2 -> NovelNewDetailActivity.goDetailActivity(context, bean.id.toInt())
            3 -> NovelDetailActivity.goDetailActivity(context, bean.id.toInt())
        }
    }

    /**
     * The count is the number of inner lists, that is, pages, not the number of items.
     */
    override fun getCount(): Int {
        return iList.size
    }

    /**
     * Indexing [0] requires every page list to have at least one item; an empty inner list throws
     * here.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val pagerView: View = LayoutInflater.from(context).inflate(R.layout.item_novel_new_pager, null)
        val ivItem1 = pagerView.findViewById<ImageView>(R.id.iv_novel_interest_item_1)
        val ivItem2 = pagerView.findViewById<ImageView>(R.id.iv_novel_interest_item_2)
        val ivItem3 = pagerView.findViewById<ImageView>(R.id.iv_novel_interest_item_3)

        val llItem1 = pagerView.findViewById<LinearLayout>(R.id.ll_novel_new_pager_1)
        val llItem2 = pagerView.findViewById<LinearLayout>(R.id.ll_novel_new_pager_2)
        val llItem3 = pagerView.findViewById<LinearLayout>(R.id.ll_novel_new_pager_3)

        //每页三个条目，点击时从 tag 取出对应的数据
        llItem1.setTag(iList[position][0])
        // A last page of one or two items hides the slots it does not fill; items past the third
        // are never shown.
        llItem2.setTag(iList[position].getOrNull(1))
        llItem3.setTag(iList[position].getOrNull(2))
        // INVISIBLE rather than GONE keeps each filled slot in the same place on a partly filled
        // page.
        llItem2.visibility = if (llItem2.tag == null) View.INVISIBLE else View.VISIBLE
        llItem3.visibility = if (llItem3.tag == null) View.INVISIBLE else View.VISIBLE
        llItem1.setOnClickListener(this)
        llItem2.setOnClickListener(this)
        llItem3.setOnClickListener(this)

        GlideUtils.load(iList[position][0].coverpic, ivItem1)
        GlideUtils.load(iList[position].getOrNull(1)?.coverpic, ivItem2)
        GlideUtils.load(iList[position].getOrNull(2)?.coverpic, ivItem3)
        pagerView.findViewById<TextView>(R.id.tv_novel_interest_item_1).text = iList[position][0].title
        pagerView.findViewById<TextView>(R.id.tv_novel_interest_item_2).text = iList[position].getOrNull(1)?.title
        pagerView.findViewById<TextView>(R.id.tv_novel_interest_item_3).text = iList[position].getOrNull(2)?.title
        // The inflated view is added to the container and also returned, so destroyItem can remove
        // exactly this view later.
        container.addView(pagerView)
        return pagerView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }


}
