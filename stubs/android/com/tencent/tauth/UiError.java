// Stand-in for the QQ SDK (com.tencent.tauth), written for this app: why a QQ call failed.
package com.tencent.tauth;

public class UiError {
    public UiError(int errorCode, String errorMessage, String errorDetail) {
    }
}
