/*
 * Stand-in for OPPO push, old mcssdk (com.coloros.mcssdk.callback.PushAdapter): a PushCallback
 * that ignores every answer, for callers to override the ones they need.
 */
package com.coloros.mcssdk.callback;

public class PushAdapter implements PushCallback {

    @Override
    public void onRegister(int responseCode, String registerID) {
    }
}
