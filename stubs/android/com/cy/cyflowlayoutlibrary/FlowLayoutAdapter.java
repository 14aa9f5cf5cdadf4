// Stand-in for CYFlowLayout (com.cy.cyflowlayoutlibrary), written for this app: the adapter that
// gives a FlowLayout one view per item, inflated from the item's layout and bound by the app.
package com.cy.cyflowlayoutlibrary;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class FlowLayoutAdapter<T> {

    /** The adapter's own copy of the items. */
    private final List<T> mList = new ArrayList<>();
    private FlowLayout mFlowLayout;

    public FlowLayoutAdapter(List<T> list) {
        mList.addAll(list);
    }

    public abstract void bindDataToView(ViewHolder holder, int position, T bean);

    public abstract int getItemLayoutID(int position, T bean);

    public abstract void onItemClick(int position, T bean);

    /** Replaces the items with these and shows them. */
    public void clearAddAll(List<T> list) {
        mList.clear();
        mList.addAll(list);
        if (mFlowLayout != null) {
            mFlowLayout.showItems();
        }
    }

    void attach(FlowLayout flowLayout) {
        mFlowLayout = flowLayout;
    }

    int getCount() {
        return mList.size();
    }

    View createView(ViewGroup parent, final int position) {
        final T bean = mList.get(position);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getItemLayoutID(position, bean), parent, false);
        bindDataToView(new ViewHolder(view), position, bean);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position, bean);
            }
        });
        return view;
    }

    public static class ViewHolder {
        private final View mItemView;
        private final SparseArray<View> mViews = new SparseArray<>();

        public ViewHolder(View itemView) {
            mItemView = itemView;
        }

        public ViewHolder setText(int viewId, CharSequence text) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mItemView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            ((TextView) view).setText(text);
            return this;
        }
    }
}
