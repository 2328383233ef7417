// Stand-in for the QQ sign-in SDK's answer listener (outside code, see Tencent).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onCancel();
}
