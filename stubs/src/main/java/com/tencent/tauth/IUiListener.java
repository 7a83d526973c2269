/* Stand-in for the QQ Open SDK (not served), IUiListener: result callbacks the app implements. */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
