/*
 * Declares one share action per target, each given the ShareBean describing the content to share.
 */
package com.garlatro.novel.share.presenter;

import com.garlatro.novel.share.model.ShareBean;

public interface ISharePresenter {
    void onShareWeiBo(ShareBean shareBean);

    void onShareWxCircle(ShareBean shareBean);

    void onShareWx(ShareBean shareBean);

    void onShareQQ(ShareBean shareBean);

    void onShareQZone(ShareBean shareBean);
}
