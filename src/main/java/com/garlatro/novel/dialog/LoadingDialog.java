/*
 * Shows a modal loading dialog with an animated indicator and an optional message, and it stays
 * open when the user touches outside it. The views are looked up in onCreate, which the dialog
 * runs on its first show. Show and dismiss then start and stop the indicator, and each ignores
 * calls that would not change the dialog's state.
 */
package com.garlatro.novel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garlatro.novel.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingDialog extends Dialog {
    private AVLoadingIndicatorView avi;
    private TextView                tvMsg;
    private String                  msg;

    /**
     * msg is applied only in onCreate, so it must be given here. A null or empty message leaves
     * the message view as the layout defines it.
     */
    public LoadingDialog(Context context, String msg) {
        super(context, R.style.HttpRequestStyle);
        this.msg = msg;
    }

    public LoadingDialog(Context context) {
        this(context, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_http_loading);
        setCanceledOnTouchOutside(false);
        avi = findViewById(R.id.avi_loading);
        tvMsg = findViewById(R.id.tv_loading_msg);
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(msg);
        }
        avi.setIndicatorColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        // On first use, super.show() creates the dialog and runs onCreate, so avi is set before
        // avi.show() runs.
        super.show();
        avi.show();
    }


    @Override
    public void dismiss() {
        // Returning early when the dialog is not showing also keeps avi.hide() from running on a
        // dialog that was never shown, where avi is still null.
        if (!isShowing()) {
            return;
        }
        avi.hide();
        super.dismiss();
    }

}
