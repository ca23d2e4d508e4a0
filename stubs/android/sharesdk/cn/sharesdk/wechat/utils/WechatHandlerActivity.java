/*
 * Stand-in for ShareSDK's WeChat handler (cn.sharesdk.wechat.utils.WechatHandlerActivity): the
 * activity WeChat opens with a request. There is no WeChat app here, so no request ever arrives
 * and the two callbacks are only there to be overridden.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
