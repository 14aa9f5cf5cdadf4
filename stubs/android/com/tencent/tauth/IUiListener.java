// Stand-in for the QQ SDK (com.tencent.tauth), written for this app: the answer to a login or a
// share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
