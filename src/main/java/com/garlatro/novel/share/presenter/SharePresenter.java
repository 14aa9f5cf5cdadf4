/*
 * Keeps one process-wide presenter that turns each share call into a ShareActivity launched for
 * result, with a numeric share type as the request code. Callers obtain it through start, which
 * rebinds it to the given activity; that activity is held weakly so the long-lived instance does
 * not keep it alive.
 */
package com.garlatro.novel.share.presenter;

import android.app.Activity;
import android.content.Intent;

import com.garlatro.novel.share.model.ShareBean;
import com.garlatro.novel.share.view.ShareActivity;

import java.lang.ref.WeakReference;

public class SharePresenter implements ISharePresenter {

    /**
     * Volatile so the double-checked locking in start never hands out a partly built instance.
     */
    private static volatile SharePresenter presenter;
    private WeakReference<Activity> context;

    /**
     * The first call builds and returns the instance; later calls return that same object after
     * rebinding it.
     */
    public static ISharePresenter start(Activity context) {
        if (presenter == null) {
            synchronized (SharePresenter.class) {
                if (presenter == null) {
                    presenter = new SharePresenter(context);
                    return presenter;
                }
            }
        }
        // Bind the shared instance to the activity that is currently sharing
        presenter.context = new WeakReference<>(context);
        return presenter;
    }

    private SharePresenter(Activity activity) {
        this.context = new WeakReference<>(activity);
    }

    // The share type doubles as the request code
    private void startActivityForResult(int shareType, ShareBean bean) {
        Activity context = this.context.get();
        Intent intent = ShareActivity.getIntent(context,bean,shareType);
        context.startActivityForResult(intent,shareType);
    }

    /**
     * Share type codes: 0 Wx, 1 WxCircle, 2 QQ, 3 QZone, 4 WeiBo.
     */
    @Override
    public void onShareWeiBo(ShareBean shareBean) {
        startActivityForResult(4, shareBean);
    }

    @Override
    public void onShareWxCircle(ShareBean shareBean) {
        startActivityForResult(1, shareBean);
    }

    @Override
    public void onShareWx(ShareBean shareBean) {
        startActivityForResult(0, shareBean);
    }

    @Override
    public void onShareQQ(ShareBean shareBean) {
        startActivityForResult(2, shareBean);
    }

    @Override
    public void onShareQZone(ShareBean shareBean) {
        startActivityForResult(3, shareBean);
    }
}
