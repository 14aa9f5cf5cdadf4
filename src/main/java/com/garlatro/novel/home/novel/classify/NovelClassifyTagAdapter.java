/*
 * Binds classify tags into rows of a name with an indicator view under it. The selected row gets
 * dark_yellow name text and a visible indicator. Other rows get black text and an invisible
 * indicator. setItemCheckedInPosition sets the selection and rebinds the rows.
 */
package com.garlatro.novel.home.novel.classify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlatro.novel.R;
import com.garlatro.novel.bean.netbean.NovelClassifyTagBean;

import java.util.List;

public class NovelClassifyTagAdapter extends BaseAdapter {
    List<NovelClassifyTagBean> datas;

    public NovelClassifyTagAdapter(Context context, List<NovelClassifyTagBean> datas) {
        this.context = context;


        this.datas = datas;
    }

    private Context context;
    /**
     * The value -1 matches no position, so no row is selected at first.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_text_indicator, null);
            holder = new ViewHolder();
            holder.upTv = convertView.findViewById(R.id.tv_top_tag);
            holder.downTv = convertView.findViewById(R.id.tv_bottom_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // backgroundId is never applied as a background here. It stays -1 unless the row is
        // selected, and it only serves as the flag for the indicator's visibility below.
        int backgroundId = -1;
        int colorId = R.color.black;

        if (this.selectorItem == position) {
            backgroundId = R.drawable.btn_circle_corners_yellow;
            colorId = R.color.dark_yellow;
        }

        holder.upTv.setTextColor(context.getResources().getColor(colorId));
        if (backgroundId == -1) {
            // INVISIBLE, unlike GONE, keeps the indicator's space in the layout.
            holder.downTv.setVisibility(View.INVISIBLE);
        } else {
            holder.downTv.setVisibility(View.VISIBLE);
        }
        // A null item leaves the name unchanged, so a recycled row can show an earlier name.
        if(datas.get(position) != null)
            holder.upTv.setText(datas.get(position).getName());
        return convertView;
    }

    public class ViewHolder {
        TextView        upTv;
        TextView        downTv;
    }

    /**
     * Any index is accepted, and an index outside the list selects nothing.
     */
    public void setItemCheckedInPosition(int position) {
        selectorItem = position;
        notifyDataSetChanged();
    }

}
