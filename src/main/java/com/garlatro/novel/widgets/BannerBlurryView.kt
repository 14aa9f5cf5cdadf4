/*
 * Shows a clickable image carousel with a blurred copy of each image in a background pager behind
 * it. The constructor inflates the layout and finds both views, so setImgUrlList can only run
 * after construction. setImgUrlList splits each bean into an image and a link at matching indexes.
 * It gives the images to both the Banner and a BlurryPagerAdapter, and moves the background pager
 * whenever the banner changes page. Tapping a banner page opens that page's link.
 */
package com.garlatro.novel.widgets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.garlatro.novel.R
import com.garlatro.novel.bean.netbean.HomeCarouselContentBean
import com.garlatro.novel.home.reader.AdvertDetailActivity
import com.garlatro.novel.utils.GlideImageLoader
import com.garlatro.novel.utils.GlideUtils
import com.youth.banner.Banner

class BannerBlurryView : FrameLayout {
    /**
     * Holds the image URLs, in the same order as urlList, so index i of each list comes from the
     * same bean.
     */
    private val imgList = arrayListOf<String>()
    /**
     * Holds the link URLs, kept parallel to imgList; the click handler reads it by banner
     * position.
     */
    private var urlList = arrayListOf<String>()
    private var vpBlurry: ViewPager? = null
    private var banner: Banner? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_banner_blurry, this)
        vpBlurry = findViewById(R.id.vp_banner_blurry)
        banner = findViewById(R.id.banner_blurry)
    }


    fun setImgUrlList(imgUrlList: List<HomeCarouselContentBean>) {
        // Both lists are cleared first so a repeated call replaces the data instead of adding to
        // it.
        imgList.clear()
        urlList.clear()
        imgUrlList.forEach {
            imgList.add(it.pic);
            urlList.add(it.url)
        };
        banner!!.setImageLoader(GlideImageLoader())
        banner!!.setImages(imgList)
        banner!!.start()
        // Each call installs a new adapter, which rebuilds the background pages from the current
        // image list.
        vpBlurry!!.adapter = BlurryPagerAdapter(imgList)
        banner!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // keep the blurred background pager in step with the banner
                vpBlurry!!.setCurrentItem(position, false)
            }

        })

        // The position reads the link at the same index in urlList; an empty link makes the tap do
        // nothing.
        banner!!.setOnBannerListener({ position ->
            if (!TextUtils.isEmpty(urlList[position])) {
                AdvertDetailActivity.startAdvertDialogActivity(context, urlList[position])
            }
        })
    }

    /**
     * Builds one ImageView per page and loads that page's image blurred through
     * GlideUtils.loadBlurry.
     */
    inner class BlurryPagerAdapter(private var mList: ArrayList<String>) : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(context)
            GlideUtils.loadBlurry(imageView, mList[position])
            container.addView(imageView)
            return imageView
        }

        override fun getCount() = mList.size

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // The page key is the ImageView that instantiateItem returns, so the pager matches
            // pages by identity.
            return view === obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
