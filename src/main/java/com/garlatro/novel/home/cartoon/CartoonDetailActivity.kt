/*
 * Shows a comic's detail screen, reading the comic id from the launch intent and sending it
 * encrypted with every request. The detail response fills the header views and then starts the
 * chapter request, which builds a four-column chapter grid. A separate recommendation request runs
 * at the same time and fills a ViewPager, three items per page, with a dot indicator. The network
 * callbacks fill novelDetailContentBean, novelDetailChapterBean and cartoonAdapter, and the click
 * handlers read them to open CartoonChapterContentActivity with anid, id, chaps and allSize
 * extras.
 */
package com.garlatro.novel.home.cartoon

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.BaseActivity
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.NovelDetailChapterBean
import com.garlatro.novel.bean.netbean.NovelDetailChapterContentBean
import com.garlatro.novel.bean.netbean.NovelDetailContentBean
import com.garlatro.novel.bean.netbean.NovelNewInterestBean
import com.garlatro.novel.home.novel.NovelNewInterestPagerAdapter
import com.garlatro.novel.home.novel.detail.NovelDetailTagAdapter
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.rx.transformer.ProgressTransformer
import com.garlatro.novel.utils.ConvertUtils
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.GlideUtils
import com.garlatro.novel.utils.ToastUtil


class CartoonDetailActivity : BaseActivity() {

    /**
     * Comic id from the launching intent, 0 when the extra is absent; sent encrypted with each
     * request and passed to the reader as anid.
     */
    var id: Int = 0
    /**
     * Created only when the chapter list comes back non-empty; while it is null, the start-read
     * button and sorting do nothing.
     */
    var cartoonAdapter: CartoonChapterAdapter? = null
    /**
     * Holds the chapters in server order; the grid works on a copy, so sorting never changes this
     * list.
     */
    var novelDetailChapterBean: NovelDetailChapterBean? = null
    var novelDetailContentBean: NovelDetailContentBean? = null
    /**
     * True while the grid shows the server order; each sortChapter call flips it.
     */
    var chapterSort: Boolean = true
    /**
     * Chapter marker the start-read button sends to the reader; stays "1" unless the detail
     * response reports another value.
     */
    var chaps = "1"

    override fun getLayoutId(): Int {
        return R.layout.activity_cartoon_detail
    }


    override fun initCreate() {
        id = intent.getIntExtra("id", 0)
        // The detail request shows a progress indicator, and the chapter list is requested only
        // from its success callback.
        HttpCall.service.novelDetail(DesUtil.encrypt(id.toString()))
            .compose(NetTransformer.transformer())
            .compose(ProgressTransformer(this))
            .subscribe(object : HttpObserver<NovelDetailContentBean>() {
                override fun success(result: NovelDetailContentBean) {
                    novelDetailContentBean = result
                    GlideUtils.load(result.infopic, findViewById(R.id.iv_novel_new_detail_content))
                    findViewById<TextView>(R.id.tv_novel_new_title).text = result.title
                    // The VIP label is shown only when isfw is exactly "1"; any other value, null
                    // included, hides it.
                    findViewById<TextView>(R.id.tv_novel_new_vip).visibility =
                        if (result.isfw == "1") View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.tv_novel_new_author_other).text =
                        result.author + "  " + if (result.iswz == "1") "连载中" else "已完结"
                    findViewById<TextView>(R.id.tv_novel_new_host).text = result.hots + "点击"
                    findViewById<TextView>(R.id.tv_cartoon_detail_collect_num).text =
                        "收藏：" + result.likes
                    findViewById<TextView>(R.id.tv_cartoon_detail_read_num).text =
                        "阅读：" + result.hots
                    // Any chaps value other than "1" is kept for the start-read button, whose
                    // label then switches to continue reading.
                    if ("1" != result.chaps) {
                        chaps = result.chaps
                        findViewById<TextView>(R.id.tv_cartoon_detail_start_read).text =
                            "继续阅读"
                    }

                    // Rebuilds the catalogue title from the update time; if the current text
                    // already holds a colon, the part between the first and second colon is kept
                    // after the new prefix.
                    val chapText =
                        findViewById<TextView>(R.id.tv_cartoon_catalogue_title).text.toString()
                    if (chapText.contains(":")) {
                        findViewById<TextView>(R.id.tv_cartoon_catalogue_title).text =
                            result.create_time + " 更新至:" + chapText.split(":")[1]
                    } else {
                        findViewById<TextView>(R.id.tv_cartoon_catalogue_title).text =
                            result.create_time + " 更新至"
                    }
                    findViewById<TextView>(R.id.tv_novel_new_remark).text = result.remark

                    findViewById<RecyclerView>(R.id.rv_novel_new_tags).layoutManager =
                        LinearLayoutManager(this@CartoonDetailActivity, LinearLayoutManager.HORIZONTAL, false)

                    // A null tag gives an empty tag row; otherwise each slash-separated part
                    // becomes one tag, e.g. "a/b" gives two. An exception while building the
                    // adapter is only printed.
                    try {
                        findViewById<RecyclerView>(R.id.rv_novel_new_tags).adapter =
                            NovelDetailTagAdapter(R.layout.item_novel_detail_tag,
                                if (result.tag == null) ArrayList<String>() else ArrayList<String>(
                                    result.tag.split(
                                        "/"
                                    )
                                )
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Called last so the chapter title is appended after the prefix set above, and
                    // so the chapter adapter receives an already filled detail bean.
                    chapterContent()
                }
            })
        // Runs alongside the detail request and shows no progress indicator.
        HttpCall.service.novelInterestDetail(DesUtil.encrypt(id.toString()), DesUtil.encrypt("1"))
            .compose(NetTransformer.transformer())
            .subscribe(object : HttpObserver<List<NovelNewInterestBean>>() {
                override fun success(result: List<NovelNewInterestBean>) {
                    // group the recommendations into pages of three
                    val list = ArrayList<List<NovelNewInterestBean>>()
                    var list_temp = ArrayList<NovelNewInterestBean>()
                    result.forEachIndexed { index, it ->
                        list_temp.add(it)
                        // Indices 2, 5, 8… close a page; a shorter rest makes the last page below.
                        // For example, 5 results give 2 pages.
                        if (index == 0 || (index % 3 != 2)) {
                            return@forEachIndexed
                        }
                        val list_item = ArrayList<NovelNewInterestBean>()
                        list_temp.forEach {
                            list_item.add(it)
                        }
                        list.add(list_item)
                        list_temp.clear()
                    }
                    if (list_temp.isNotEmpty()) list.add(list_temp)

                    // One dot per page is added before the adapter is set, so dot index and page
                    // index line up.
                    addIndicator(list.size)
                    findViewById<ViewPager>(R.id.vp_cartoon_detail).adapter =
                        NovelNewInterestPagerAdapter(this@CartoonDetailActivity, list)
                    findViewById<ViewPager>(R.id.vp_cartoon_detail).addOnPageChangeListener(object :
                        ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {

                        }

                        // Every dot is reset to gray, then only the dot whose index equals the
                        // selected page turns orange.
                        override fun onPageSelected(position: Int) {
                            val tab_count = findViewById<LinearLayout>(R.id.ll_cartoon_indicator).childCount
                            for (i in 0 until tab_count) {
                                findViewById<LinearLayout>(R.id.ll_cartoon_indicator).getChildAt(i)
                                    .setBackgroundResource(R.drawable.shape_gray_circular_corners)
                                if (position == i) {
                                    findViewById<LinearLayout>(R.id.ll_cartoon_indicator).getChildAt(i)
                                        .setBackgroundResource(R.drawable.shape_orange_circular)
                                }
                            }
                        }

                        override fun onPageScrollStateChanged(state: Int) {
                        }
                    })
                }
            })


        findViewById<TextView>(R.id.tv_cartoon_detail_start_read).setOnClickListener {
            // Opens the first chapter, whatever order sortChapter has put the grid in.
            if (cartoonAdapter != null && cartoonAdapter!!.itemCount > 0) {
                // The chapter id must be a numeric string, since Integer.parseInt throws
                // otherwise; allSize is the number of chapters in the grid.
                val id = novelDetailChapterBean!!.items!!.first().id

                val intent = Intent(this, CartoonChapterContentActivity::class.java)
                intent.putExtra("anid", this.id)
                intent.putExtra("id", Integer.parseInt(id))
                intent.putExtra("chaps", chaps)
                intent.putExtra("allSize",cartoonAdapter!!.itemCount)

                startActivity(intent)
            }
        }

        findViewById<ImageView>(R.id.tv_cartoon_detail_p).setOnClickListener {
            sortChapter()
        }

        findViewById<ImageView>(R.id.iv_cartoon_detail_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_cartoon_detail_collect_num).setOnClickListener {
            // Skipped when the screen was opened without an id; a success only shows a toast and
            // leaves the collect count text unchanged.
            if (id != 0) {
                HttpCall.service
                    .novelCollect(DesUtil.encrypt(id.toString()))
                    .compose(NetTransformer.transformer())
                    .compose(ProgressTransformer(this))
                    .compose(bindToLifecycle())
                    .subscribe(object : HttpObserver<String>() {
                        override fun success(result: String) {
                            ToastUtil.getInstance().showToast("已收藏")
                        }
                    })

            }
        }

        findViewById<TextView>(R.id.tv_cartoon_catalogue_title).setOnClickListener {
            // Works only after the chapter list has loaded and while the title is not "--"; it
            // opens the last chapter of the server-ordered list and passes that chapter's own
            // chaps, not the stored chaps field.
            if (findViewById<TextView>(R.id.tv_cartoon_catalogue_title).text != "--"
                && novelDetailChapterBean != null
            ) {
                val id = novelDetailChapterBean!!.items!!.last().id

                val intent = Intent(this, CartoonChapterContentActivity::class.java)
                intent.putExtra("anid", this.id)
                intent.putExtra("id", Integer.parseInt(id))
                intent.putExtra("chaps", novelDetailChapterBean!!.items!!.last().chaps)
                intent.putExtra("allSize",novelDetailChapterBean!!.items!!.size)
                startActivity(intent)
            }
        }

    }

    private fun chapterContent() {
        HttpCall.service.novelDetailSchapter(DesUtil.encrypt(id.toString()))
            .compose(NetTransformer.transformer())
            .subscribe(object : HttpObserver<NovelDetailChapterBean>() {
                override fun success(result: NovelDetailChapterBean) {
                    // A null or empty item list leaves the grid empty and keeps cartoonAdapter and
                    // novelDetailChapterBean null.
                    if (result.items != null && result.items.size > 0) {
                        novelDetailChapterBean = result
                        // Appends ":" and the last chapter's title to the prefix set by the detail
                        // callback, so the title ends with the latest chapter's name.
                        findViewById<TextView>(R.id.tv_cartoon_catalogue_title).text =
                            findViewById<TextView>(R.id.tv_cartoon_catalogue_title).text.toString() + ":" + result.items.last().title
                        findViewById<RecyclerView>(R.id.rv_cartoon_detail_chapter).layoutManager =
                            GridLayoutManager(this@CartoonDetailActivity, 4)
                        // The adapter gets a copy of the items, so reversing its data in
                        // sortChapter does not change the order in novelDetailChapterBean.
                        cartoonAdapter =
                            CartoonChapterAdapter(R.layout.item_cartton_chapter, ArrayList(result.items), novelDetailContentBean)
                        findViewById<RecyclerView>(R.id.rv_cartoon_detail_chapter).adapter = cartoonAdapter
                        // A tap opens the tapped chapter in the current display order and passes
                        // its chaps along with the total chapter count.
                        cartoonAdapter!!.setOnItemClickListener { adapter, view, position ->
                            val id = (adapter as CartoonChapterAdapter).getItem(position)!!.id
                            val intent = Intent(this@CartoonDetailActivity, CartoonChapterContentActivity::class.java)
                            intent.putExtra("anid", this@CartoonDetailActivity.id)
                            intent.putExtra("id", Integer.parseInt(id))
                            intent.putExtra("chaps", adapter.getItem(position)!!.chaps)
                            intent.putExtra("allSize",adapter.itemCount)
                            startActivity(intent)
                        }
                    }
                }
            })
    }


    companion object {


        /**
         * Starts this screen for the given comic; the id extra set here is the one initCreate
         * reads, with 0 meaning none.
         */
        fun goDetailActivity(context: Context, id: Int) {
            val intent = Intent(context, CartoonDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }


    /**
     * Does nothing until the chapter adapter exists. It reverses the adapter's list in place and
     * redraws it, so a second call restores the server order; chapterSort and the icon flip on
     * every call.
     */
    fun sortChapter() {
        if (cartoonAdapter != null) {
            val list = cartoonAdapter!!.data
            list.reverse()
            cartoonAdapter!!.notifyDataSetChanged()
            chapterSort = !chapterSort
            if (chapterSort) {
                findViewById<ImageView>(R.id.tv_cartoon_detail_p).setImageResource(R.mipmap.icon_comic_detail_jiang)
            } else {
                findViewById<ImageView>(R.id.tv_cartoon_detail_p).setImageResource(R.mipmap.icon_comic_detail_sheng)
            }
        }
    }

    /**
     * Appends size dots of 10dp to the indicator row without clearing it first; each dot after the
     * first gets a 5dp left gap, and the first dot starts orange to match page 0. For size 3 the
     * row is 3×10 + 2×5 = 40dp wide.
     */
    fun addIndicator(size: Int) {
        for (i in 0 until size) {
            val view = View(this)
            view.setBackgroundResource(R.drawable.shape_gray_circular_corners)
            val params = LinearLayout.LayoutParams(ConvertUtils.dp2px(10f), ConvertUtils.dp2px(10f))
            if (i != 0) {
                params.leftMargin = ConvertUtils.dp2px(5f)
            } else {
                view.setBackgroundResource(R.drawable.shape_orange_circular)
            }
            findViewById<LinearLayout>(R.id.ll_cartoon_indicator).addView(view, params)
        }
    }

}
