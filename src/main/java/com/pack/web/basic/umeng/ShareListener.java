/*
 * Callbacks a share flow invokes at its start and on cancel, success or failure.
 */
package com.pack.web.basic.umeng;

public interface ShareListener {
    void startShare();
    void shareCancel(String msg);
    void shareSuccess();
    void shareFailure(String msg);
}
