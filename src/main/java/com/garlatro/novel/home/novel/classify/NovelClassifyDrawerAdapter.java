/*
 * Binds classify tags into rows that show only the tag name. The selected row gets the
 * btn_circle_corners_yellow background and white text. Every other row gets
 * btn_corners_white_black_border and dark_gray text. setItemCheckedInPosition stores the index and
 * triggers a rebind.
 */
package com.garlatro.novel.home.novel.classify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.novel.R;
import com.garlatro.novel.bean.netbean.NovelClassifyTagBean;

import java.util.List;

public class NovelClassifyDrawerAdapter extends BaseAdapter {
    List<NovelClassifyTagBean> datas;

    public NovelClassifyDrawerAdapter(Context context, List<NovelClassifyTagBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    private Context context;
    /**
     * The value -1 matches no position, so nothing is selected at first.
     */
    private int selectorItem = -1;

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when none is recycled. Its child views are cached in the
        // ViewHolder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_text_indicator, null);
            holder = new ViewHolder();
            holder.upTv = convertView.findViewById(R.id.tv_top_tag);
            holder.downTv = convertView.findViewById(R.id.tv_bottom_indicator);
            holder.layoutContainer = convertView.findViewById(R.id.ll_text_indicator_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The lower indicator is hidden on every bind, including recycled views, so this adapter
        // never shows it.
        holder.downTv.setVisibility(View.GONE);
        int backgroundId = -1;
        int colorId = -1;
        // Both branches assign real resources, so the initial -1 values never reach a resource
        // lookup.
        if (selectorItem != position) {
            backgroundId = R.drawable.btn_corners_white_black_border;
            colorId = R.color.dark_gray;
        } else {
            backgroundId = R.drawable.btn_circle_corners_yellow;
            colorId = R.color.white;
        }
        holder.upTv.setTextColor(context.getResources().getColor(colorId));
        // A null item leaves the name view untouched, so a recycled row can keep the name of an
        // earlier row.
        if(datas.get(position) != null)
            holder.upTv.setText(datas.get(position).getName());
        holder.layoutContainer.setBackground(context.getResources().getDrawable(backgroundId));
        return convertView;
    }

    public class ViewHolder {
        TextView upTv;
        TextView downTv;
        LinearLayout layoutContainer;
    }

    public void setItemCheckedInPosition(int position) {
        // Any int is accepted, and out-of-range values select nothing. The rebind redraws the old
        // and new selections.
        selectorItem = position;
        notifyDataSetChanged();
    }


}
