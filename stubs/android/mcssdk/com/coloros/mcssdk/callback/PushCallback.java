/*
 * Stand-in for OPPO push, old mcssdk (com.coloros.mcssdk.callback.PushCallback): answers of the
 * push service.
 */
package com.coloros.mcssdk.callback;

public interface PushCallback {
    void onRegister(int responseCode, String registerID);
}
