/*
 * Inflates a subclass layout, can lay a gradient title bar over its top, styles the status bar,
 * and then hands control to subclass hooks. onCreate fixes the order: set the content view, add
 * the bar, set up the immersion bar, then run beforeCreate and initCreate. Subclasses choose a bar
 * through getBarStyleNum, and setTitleText, setBarContent and setBarRightText change that bar's
 * views once it exists. setCustomActionBar is a separate path: it puts a custom view into the
 * support action bar and colors the status bar through setStatusBarColor.
 */
package com.garlatro.novel

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import com.gyf.immersionbar.ImmersionBar
import com.garlatro.novel.interfaces.ClickInterface
import com.garlatro.novel.utils.ConvertUtils
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity

abstract class BaseActivity : RxAppCompatActivity() {
    /**
     * Root of the subclass layout, set in onCreate before anything reads it; setBarViewToActivity
     * depends on it already having layout params.
     */
    protected var activityView: View? = null
    /**
     * Stays null when getBarStyleNum returns -1, which is why setTitleText and setBarRightText
     * check it first.
     */
    private var barView: View? = null

    companion object {
        /**
         * Pixel value from ConvertUtils.dp2px(75f), computed once; used as the content's top
         * margin so the content starts below the bar.
         */
        val topMargin =ConvertUtils.dp2px(75f)
        /**
         * Style codes that getBarStyleNum results are compared against; the private setter stops
         * outside code from reassigning them, and -1 is kept for "no bar".
         */
        var BAR_RED = 101
            private set
        var BAR_ORANGE = 102
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent, so it has no layout params until setContentView adds it to
        // the FrameLayout content view; the cast in setBarViewToActivity depends on that.
        activityView = LayoutInflater.from(this).inflate(getLayoutId(), null) // 设置layout
        setContentView(activityView)
        // Must come after setContentView, because it reads activityView's layout params.
        setBarViewToActivity()
        initImmersionBar()
        // The bar and immersion bar already exist here, so beforeCreate and initCreate can call
        // setTitleText or setBarContent.
        beforeCreate()
        initCreate()
    }

    /**
     * getBarStyleNum()不为-1时，添加barView，并给activityView留出顶部边距。
     */
    private fun setBarViewToActivity() {
        if (getBarStyleNum() != -1) {
            val layout = window.decorView
                .findViewById<FrameLayout>(android.R.id.content)
            // getBarView picks the background from the same getBarStyleNum value.
            barView = getBarView()
            (activityView!!.layoutParams as FrameLayout.LayoutParams).topMargin = topMargin
            // The bar is added after the content, so it is the last child and is drawn above it.
            layout.addView(barView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    protected abstract fun getLayoutId(): Int

    protected fun setTitleText(title: String) {
        if (barView != null) {
            val textView = barView!!.findViewById<TextView>(R.id.tv_bar_red_orange_title)
            textView.text = title
        }
    }

    /**
     * A style other than BAR_RED or BAR_ORANGE keeps the layout's own background; the back button
     * closes this activity.
     */
    private fun getBarView(): View {
        val barView = LayoutInflater.from(this).inflate(R.layout.layout_red_or_orange_gradient_bar, null)
        val barStyleNum = getBarStyleNum()
        if (barStyleNum == BAR_RED) {
            barView.setBackgroundResource(R.drawable.shape_red_orange_gradual)
        } else if (barStyleNum == BAR_ORANGE) {
            barView.setBackgroundResource(R.drawable.shape_orange_orange_gradual)
        }
        barView.findViewById<ImageView>(R.id.ib_bar_red_orange_back).setOnClickListener { finish() }
        val titleView = barView.findViewById<TextView>(R.id.tv_bar_red_orange_title)
        // title is the Activity's own title, so the bar starts with the activity label until
        // setTitleText replaces it.
        titleView.text = title
        return barView
    }

    /**
     * srcId!=-1时设置右侧图片和点击事件，否则设置右侧文字和点击事件。
     * rightText为空时显示编辑。
     */
    protected fun setBarContent(rightListener: View.OnClickListener?, rightText: String = "", srcId: Int = -1) {
        // A null listener makes the call do nothing; with a non-null listener the bar must exist,
        // because barView is dereferenced with !!.
        if (rightListener != null) {
            val imageView = barView!!.findViewById<ImageView>(R.id.tv_bar_red_orange_right_iv)
            val textView = barView!!.findViewById<TextView>(R.id.tv_bar_red_orange_right_text)
            // Example: setBarContent(l, "Save") shows the text "Save", while setBarContent(l,
            // srcId = someIcon) shows only the image and ignores rightText.
            if (srcId == -1) {
                textView.visibility = View.VISIBLE
                if (rightText.isNotEmpty()) {
                    textView.text = rightText
                } else {
                    textView.text = "编辑"
                }
                textView.setOnClickListener(rightListener)

            } else {
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(srcId)
                imageView.setOnClickListener(rightListener)
            }
        }
    }

    /**
     * Changes only the text; it neither makes the view visible nor attaches a listener, so it is
     * normally used after setBarContent.
     */
    protected fun setBarRightText(text: String) {
        if (barView != null) {
            val textView = barView!!.findViewById<TextView>(R.id.tv_bar_red_orange_right_text)
            textView.text = text

        }
    }

    /**
     * Runs after the bar and status bar are set up and before initCreate.
     */
    open fun beforeCreate() {}

    /**
     * @return -1：不显示bar，BAR_RED：红色的bar，BAR_ORANGE：橙色的bar
     */
    protected open fun getBarStyleNum():Int{
        return -1
    }

    protected abstract fun initCreate()
    /**
     * Subclasses can override this to replace the default dark status-bar font.
     */
    protected open fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init()
    }

    /**
     * Does nothing when the theme gives no support action bar; otherwise a layout_back_bar view
     * fills the whole action bar.
     */
    fun setCustomActionBar(leftImg: Int, middleTitle: String?, rightTitle: String?, actionbarColor: Int, listener: ClickInterface?) {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setDisplayUseLogoEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayShowCustomEnabled(true)
            val mView = LayoutInflater.from(this).inflate(R.layout.layout_back_bar, null)
            val layoutParams = ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
            actionBar.setCustomView(mView, layoutParams)
            // The cast assumes the custom view's parent is a Toolbar; clearing its padding and
            // content insets lets the view span the full width.
            val parent = mView.parent as Toolbar
            parent.setPadding(0, 0, 0, 0)
            parent.setContentInsetsAbsolute(0, 0)

            // 设置actionbar背景色，未指定时为白色。
            if (actionbarColor > 0) {
                // actionbarColor is a color resource id, resolved here to a color value.
                val resId = resources.getColor(actionbarColor)
                mView.setBackgroundColor(resId)
            } else {
                mView.setBackgroundColor(resources.getColor(R.color.white))
            }
            // leftImg is a drawable resource id; with zero the view becomes INVISIBLE, which still
            // keeps its space in the layout.
            if (leftImg > 0) {
                mView.findViewById<View>(R.id.img_back_bar_left).visibility = View.VISIBLE
                mView.findViewById<View>(R.id.img_back_bar_left).background = resources.getDrawable(leftImg)
                if (listener != null) {
                    mView.findViewById<View>(R.id.img_back_bar_left).setOnClickListener { view -> listener.onLeftImgClick() }
                }
            } else {
                mView.findViewById<View>(R.id.img_back_bar_left).visibility = View.INVISIBLE
            }
            // TextUtils.isEmpty treats null and "" alike, so the !! in the listener only runs on a
            // non-empty title.
            if (!TextUtils.isEmpty(middleTitle)) {
                mView.findViewById<View>(R.id.tv_back_bar_middle_text).visibility = View.VISIBLE
                mView.findViewById<TextView>(R.id.tv_back_bar_middle_text).text = middleTitle
                if (listener != null) {
                    mView.findViewById<View>(R.id.tv_back_bar_middle_text).setOnClickListener { view -> listener.onMiddleTitleClick(middleTitle!!) }
                }
            } else {
                mView.findViewById<View>(R.id.tv_back_bar_middle_text).visibility = View.INVISIBLE
            }
            if (!TextUtils.isEmpty(rightTitle)) {
                mView.findViewById<View>(R.id.tv_back_bar_right_text).visibility = View.VISIBLE
                mView.findViewById<TextView>(R.id.tv_back_bar_right_text).text = rightTitle
                if (listener != null) {
                    mView.findViewById<View>(R.id.tv_back_bar_right_text).setOnClickListener { view -> listener.onRightTitleClick(rightTitle!!) }
                }
            } else {
                mView.findViewById<View>(R.id.tv_back_bar_right_text).visibility = View.INVISIBLE
            }
            // actionbarColor is passed on as a color resource id; 0 gives white, as for the bar.
            setStatusBarColor(if (actionbarColor > 0) actionbarColor else R.color.white, false)
        }
    }

    /**
     * statusColor is a color resource id, not a color value.
     */
    fun setStatusBarColor(statusColor: Int, lightStatusBar: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing the translucent flag and asking to draw system bar backgrounds is what lets
            // statusBarColor take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = this.resources.getColor(statusColor)
        }
        if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            // This assigns the flag outright, which replaces any other systemUiVisibility flags;
            // passing false never clears a light status bar set earlier.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
