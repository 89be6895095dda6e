/*
 * Stand-in for QQ's open SDK (not served): hears how a share ended.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(Object error);

    void onCancel();
}
