/*
 * Describes a share dialog built either from icon and title resources or from type codes, shown
 * through a fragment manager or transaction, and reporting picks to a ShareProxy listener; both
 * builders return the view for chaining.
 */
package com.garlatro.novel.share.view;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garlatro.novel.share.ShareProxy;

public interface IShareView {

    IShareView createShareDialog(Context context,int[] icon,int[] title,int style);

    IShareView createShareDialog(Context context,int[] type,int style);

    void show(FragmentManager fm);

    int show(FragmentTransaction ft);

    void setOnShareClickListener(ShareProxy.OnShareClickListener shareClickListener);

    void dismissDialog();
}
