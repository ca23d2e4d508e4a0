/*
 * Stand-in for ShareSDK's WeChat message (cn.sharesdk.wechat.utils.WXMediaMessage): a message
 * from WeChat and the media object it carries.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
