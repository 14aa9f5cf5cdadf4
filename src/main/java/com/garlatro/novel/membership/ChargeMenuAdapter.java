/*
 * Binds MenuDetailBean charge options into rows. The upper line shows getMoney followed by "元".
 * The lower line depends on ADAPTER_TYPE: TYPE2 shows getDesc, and other types show coin amounts
 * computed by multiplying money and smoney by lv. setItemCheckedInPosition marks one row, and
 * getView picks the background and colors from that selection.
 */
package com.garlatro.novel.membership;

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
import com.garlatro.novel.bean.member.MenuDetailBean;

import java.util.List;

public class ChargeMenuAdapter extends BaseAdapter {

    List<MenuDetailBean> datas;

    public enum ADAPTER_TYPE {
        TYPE1, TYPE2
    }

    public ChargeMenuAdapter(Context context, List<MenuDetailBean> datas, ADAPTER_TYPE curType) {
        this.context = context;
        this.datas = datas;
        this.curType = curType;
    }

    private Context    context;
    /**
     * The value -1 matches no position, so no row is selected until setItemCheckedInPosition is
     * called.
     */
    private int        selectorItem = -1;
    private ADAPTER_TYPE curType;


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
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_up_down_text, null);
            holder = new ViewHolder();
            holder.upTv = convertView.findViewById(R.id.tv_up_down_title);
            holder.downTv = convertView.findViewById(R.id.tv_up_down_desc);
            holder.container = convertView.findViewById(R.id.ll_up_down_layout_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches replace backgroundId. The upper text stays white for the selected row and
        // becomes search_start otherwise.
        int backgroundId = -1;
        int colorId = R.color.white;

        if (selectorItem == position) {
            backgroundId = R.drawable.btn_circle_corners_yellow;
            if(curType == ADAPTER_TYPE.TYPE2){
                holder.downTv.setTextColor(context.getResources().getColor(R.color.white));
                holder.downTv.setText(datas.get(position).getDesc());
            }else{
                // Both amounts are scaled by the same getLv value. For example, money "30", smoney
                // "5" and lv "100" pass "3000" and "500". The last argument is always true in this
                // branch and false in the else branch.
                setDownTv(holder.downTv, multiply(datas.get(position).getMoney(), datas.get(position).getLv()), multiply(datas.get(position).getSmoney(), datas.get(position).getLv()), selectorItem == position);
            }
        } else {
            backgroundId = R.drawable.btn_white_solid_yellow_stroke;
            colorId = R.color.search_start;
            if( curType == ADAPTER_TYPE.TYPE2){
                holder.downTv.setTextColor(context.getResources().getColor(R.color.search_end));
                holder.downTv.setText(datas.get(position).getDesc());
            }else{
                setDownTv(holder.downTv, multiply(datas.get(position).getMoney(), datas.get(position).getLv()), multiply(datas.get(position).getSmoney(), datas.get(position).getLv()), selectorItem == position);
            }
        }

        holder.container.setBackground(context.getResources().getDrawable(backgroundId));
        holder.upTv.setTextColor(context.getResources().getColor(colorId));
        // The upper line uses the raw getMoney value, not the amount scaled by lv.
        holder.upTv.setText(datas.get(position).getMoney() + "元");
        return convertView;
    }


    public class ViewHolder {
        TextView        upTv;
        TextView        downTv;
        LinearLayout    container;
    }

    /**
     * Parses both strings as ints and returns their product as a string. If either fails to parse,
     * it prints the stack trace and returns a unchanged. Int overflow wraps around.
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

    /**
     * Stores the selected index without a range check, then makes every visible row rebind.
     */
    public void setItemCheckedInPosition(int position) {
        selectorItem = position;
        notifyDataSetChanged();
    }

    /**
     * Builds "<money>书币" and, when giftMoney is non-empty, appends " + 赠送<giftMoney>书币". When
     * checked, the color span covers the whole text: white if there is a gift, search_end if not.
     * When unchecked, the span starts at money.length() + 2, just past the first "书币". With money
     * "3000" it starts at 6 and colors only the gift part search_end. Without a gift, that start
     * equals the text length and the span covers nothing.
     */
    private void setDownTv(TextView textView, String money, String giftMoney, boolean isChecked) {
        String strMoneyText = money + "书币";
        String strFreeText = " + 赠送" + giftMoney + "书币";
        if (!giftMoney.isEmpty()) {
            strMoneyText = strMoneyText + strFreeText;
        }


        SpannableString spannableString = new SpannableString(strMoneyText);
        int colorId = -1;
        if (!giftMoney.isEmpty()) {
            colorId = isChecked ? context.getResources().getColor(R.color.white)
                    : context.getResources().getColor(R.color.search_end);


        } else {
            colorId = context.getResources().getColor(R.color.search_end);
        }

        spannableString.setSpan(new ForegroundColorSpan(colorId), isChecked ? 0 : money.length() + 2, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }
}
