/*
 * Shows the share channels in a grid inside a title-less dialog fragment. One of the
 * createShareDialog overloads must fill types, and optionally icons and titles, and the listener
 * must be set before the view is created; onCreateView reads those fields once to build the grid.
 * A tap passes the cell's type, not its position, to the listener, and the cancel text only
 * dismisses.
 */
package com.garlatro.novel.share.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.garlatro.novel.R
import com.garlatro.novel.share.ShareProxy

/**
 * The share dialog: one cell per channel; a tap hands the channel's type to the listener.
 */
class ShareDialog : DialogFragment(), IShareView {

    /**
     * Empty until a createShareDialog call; left so, the grid has no cells.
     */
    private var types = IntArray(0)
    /**
     * Non-null icons switch cells from the built-in colour and name to these resources; titles
     * must then be set too.
     */
    private var icons: IntArray? = null
    private var titles: IntArray? = null
    private var column = 4
    private var shareClickListener: ShareProxy.OnShareClickListener? = null

    /**
     * Channels given by icon and title resources; a channel's position is its type.
     */
    override fun createShareDialog(context: Context, icon: IntArray, title: IntArray, style: Int): IShareView {
        // Here type equals position, 0 to icon.size - 1; titles needs at least icon.size entries.
        types = IntArray(icon.size) { it }
        icons = icon
        titles = title
        column = style
        return this
    }

    /**
     * style is the number of columns.
     */
    override fun createShareDialog(context: Context, type: IntArray, style: Int): IShareView {
        // Each type must be 0 to 4, since it indexes CHANNEL_TITLES and CHANNEL_COLORS; for
        // example [2, 0] shows QQ then WeChat.
        types = type
        column = style
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.share_dialog, container, false)
        val gridView = view.findViewById<GridView>(R.id.gv_share_channels)
        gridView.numColumns = column
        gridView.adapter = object : BaseAdapter() {
            override fun getCount(): Int {
                return types.size
            }

            override fun getItem(position: Int): Any {
                return types[position]
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Reuses the recycled cell when the grid offers one.
                val item = convertView ?: inflater.inflate(R.layout.share_item, parent, false)
                val iconView = item.findViewById<ImageView>(R.id.iv_share_item_icon)
                val titleView = item.findViewById<TextView>(R.id.tv_share_item_title)
                if (icons != null) {
                    iconView.setImageResource(icons!![position])
                    titleView.setText(titles!![position])
                } else {
                    iconView.setImageDrawable(ColorDrawable(CHANNEL_COLORS[types[position]]))
                    titleView.text = CHANNEL_TITLES[types[position]]
                }
                return item
            }
        }
        // types[position] maps the cell back to its channel: with [2, 0], tapping the first cell
        // sends 2.
        gridView.setOnItemClickListener { _, _, position, _ ->
            shareClickListener?.onShareClick(types[position])
        }
        view.findViewById<TextView>(R.id.tv_share_cancel).setOnClickListener { dismiss() }
        return view
    }

    override fun show(fm: FragmentManager) {
        // Committing after onSaveInstanceState throws IllegalStateException, so the dialog is
        // simply not shown then.
        if (!fm.isStateSaved) show(fm, TAG)
    }

    override fun show(ft: FragmentTransaction): Int {
        return show(ft, TAG)
    }

    override fun setOnShareClickListener(shareClickListener: ShareProxy.OnShareClickListener?) {
        this.shareClickListener = shareClickListener
    }

    override fun dismissDialog() {
        dismiss()
    }

    companion object {
        private const val TAG = "ShareDialog"
        // Indexed by type: 0 WeChat, 1 Moments, 2 QQ, 3 QZone, 4 Weibo
        private val CHANNEL_TITLES = arrayOf("微信", "朋友圈", "QQ", "QQ空间", "微博")
        /**
         * toInt keeps the ARGB bits of these Long literals, which exceed Int.MAX_VALUE.
         */
        private val CHANNEL_COLORS = intArrayOf(0xFF1AAD19.toInt(), 0xFFFF9800.toInt(), 0xFF12B7F5.toInt(), 0xFFFECE00.toInt(), 0xFFE6162D.toInt())
    }
}
