/*
 * Binds RewardMoney items into rows with an upper value line and a lower line, and highlights one
 * selected row. setItemCheckedInPosition stores the selected index and redraws the list. getView
 * then picks the background and text colors for each row. By ADAPTER_TYPE, it fills the lower line
 * either with the item's value or with a fixed styled label.
 */
package com.garlatro.novel.home.novel;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.novel.R;
import com.garlatro.novel.bean.netbean.RewardMoney;

import java.util.List;

public class NovelRewardAdapter extends BaseAdapter {


    public enum ADAPTER_TYPE {
        TYPE1, TYPE2
    }

    List<RewardMoney>          datas;
    private Context context;
    /**
     * Index of the highlighted row. The value -1 matches no position, so no row is highlighted
     * until setItemCheckedInPosition is called.
     */
    private int selectorItem = -1;
    /**
     * Fixed at construction. TYPE2 puts the item's value in the lower line, and any other type
     * puts in the label built by setDownTv.
     */
    private ADAPTER_TYPE curType;

    public NovelRewardAdapter(Context context, List<RewardMoney> datas,ADAPTER_TYPE curType) {
        this.context = context;
        this.datas = datas;
        this.curType = curType;
    }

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
        // Rows are recycled. A view is inflated only when none is passed in, and its children are
        // cached in a ViewHolder tag so reused views skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_novel_reward, null);
            holder = new ViewHolder();
            holder.upTv = convertView.findViewById(R.id.tv_item_novel_reward);
            holder.downTv = convertView.findViewById(R.id.tv_item_novel_unit);
            holder.container = convertView.findViewById(R.id.ll_novel_reward_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches below overwrite backgroundId. colorId keeps search_end only for the
        // selected row and becomes black for every other row.
        int backgroundId = -1;
        int colorId = R.color.search_end;

        if (selectorItem == position) {
            backgroundId = R.drawable.btn_circle_little_corners_yellow;
            // Comparing ordinals gives the same result as comparing the enum constants directly.
            if(curType.ordinal() == ADAPTER_TYPE.TYPE2.ordinal()){
                holder.downTv.setTextColor(context.getResources().getColor(R.color.white));
                holder.downTv.setText(datas.get(position).getValue());
            }else{
                setDownTv(holder.downTv, selectorItem == position);
            }
        } else {
            backgroundId = R.drawable.btn_white_little_solid_yellow_stroke;
            if( curType.ordinal() == ADAPTER_TYPE.TYPE2.ordinal()){
                holder.downTv.setTextColor(context.getResources().getColor(R.color.search_end));
                holder.downTv.setText(datas.get(position).getValue());
            }else{
                setDownTv(holder.downTv, selectorItem == position);
            }
            colorId = R.color.black;
        }

        holder.container.setBackground(context.getResources().getDrawable(backgroundId));
        holder.upTv.setTextColor(context.getResources().getColor(colorId));
        // The upper line shows getValue for every type. In TYPE2 the lower line shows the same
        // text.
        holder.upTv.setText(datas.get(position).getValue());
        return convertView;
    }


    public class ViewHolder {
        TextView        upTv;
        TextView        downTv;
        LinearLayout    container;
    }

    /**
     * Parses both strings as ints and returns their product as a string, so "5" and "100" give
     * "500". If either string fails to parse, the stack trace is printed and a is returned
     * unchanged. A product beyond int range wraps around.
     */
    private String multiply(String a, String b) {
        try {
            int anInt = Integer.valueOf(a);
            int bInt = Integer.valueOf(b);
            a = String.valueOf(anInt * bInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return a;
    }

    public void setItemCheckedInPosition(int position) {
        // Any int is accepted, and an index outside the list highlights nothing.
        // notifyDataSetChanged makes every visible row rebind with the new selection.
        selectorItem = position;
        notifyDataSetChanged();
    }

    /**
     * Sets the fixed two-character label "书币" and colors part of it. When checked, the span runs
     * from 0 to the end, so the whole label becomes search_end. When unchecked, the span starts at
     * 2, the label's length, so it covers no characters and the label keeps the view's current
     * text color.
     */
    private void setDownTv(TextView textView, boolean isChecked) {
        String strMoneyText = "书币";
        SpannableString spannableString = new SpannableString(strMoneyText);
        int colorId = isChecked ? context.getResources().getColor(R.color.search_end) :context.getResources().getColor(R.color.gray);
        spannableString.setSpan(new ForegroundColorSpan(colorId),  isChecked?0:2, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }
}
