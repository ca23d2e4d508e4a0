/*
 * Translates text through a remote server in two asynchronous calls to "transManager".
 * checkAndTranslate runs languageDetect first and starts txtTran only when the detected language
 * differs from the target. Results reach the caller only through ITranslateCallback, with Chinese
 * error messages. The class is a lazy singleton and holds no other state.
 */
package com.mobile.pro.prokf.utils;

import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.util.Map;

/**
 * @description: 翻译Util类
 */
public class TranslateUtil {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static TranslateUtil instance;

    private TranslateUtil() {

    }

    public static TranslateUtil getInstance() {
        if (instance == null) {
            synchronized (TranslateUtil.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new TranslateUtil();
                }
            }
        }
        return instance;
    }

    public void checkAndTranslate(final String text, final String lng, final ITranslateCallback callback) {
        // With no client available the error is reported at once and no remote call is made.
        JavaRemoteCallClient client = JavaRemoteUtils.getMainServer();
        if (client == null) {
            callback.onError("翻译失败：远程服务不可用");
            return;
        }
        // 先做语种检测
        client.callRemoteMethod("transManager", "languageDetect", new ICallRemoteJavaResponder() {
            // The result is read as a Map holding "code" and, on success, "lang".
            @Override
            public void onResult(Object o) {
                if (o == null) {
                    callback.onError("翻译失败：语种识别无返回结果");
                    return;
                }
                Map<String, Object> map = (Map<String, Object>) o;
                String code = (String) map.get("code");
                // The literal comes first, so a missing code is reported as an error instead of
                // throwing.
                if (!"ok".equalsIgnoreCase(code)) {
                    callback.onError("翻译失败：语种识别错误，code=" + code);
                    return;
                }

                String lang = (String) map.get("lang");
                if (null == lang) {
                    callback.onError( "翻译失败：未识别到语种");
                } else if (lang.equalsIgnoreCase(lng)) {
                    // The detected language matches the target regardless of case, e.g. "EN"
                    // against "en", so the original text is returned untranslated.
                    callback.onSuccess(text);
                } else {
                    translate(text, lng, callback);
                }
            }

            @Override
            public void onStatus(Object o) {
                // Any status callback is treated as a failure, whatever its argument.
                callback.onError("翻译失败：语种识别远程服务不可用");
            }
        }, new Object[]{text});
    }

    /**
     * The client is fetched again, so it may be missing even after detection succeeded.
     */
    private void translate(final String text, String targetLng, final ITranslateCallback callback) {
        JavaRemoteCallClient client = JavaRemoteUtils.getMainServer();
        if (client == null) {
            callback.onError("远程服务不可用");
            return;
        }
        // Arguments are the text, "auto" as the source language and the target language.
        client.callRemoteMethod("transManager", "txtTran", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object o) {
                if (o == null) {
                    callback.onError("翻译失败：无返回结果");
                    return;
                }
                Map<String, Object> resultMap = (Map<String, Object>) o;
                String code = (String) resultMap.get("code");
                // Codes are matched case-sensitively here, unlike the check during detection.
                // Unknown codes are put into the error message.
                switch (code) {
                    case "ok":
                        String targetText = (String) resultMap.get("targetText");
                        callback.onSuccess(targetText);
                        break;
                    case "sourceTextErr":
                        callback.onError("翻译失败：翻译内容为空");
                        break;
                    case "sourceTextMaxErr":
                        callback.onError("翻译失败：翻译内容过长");
                        break;
                    case "UnsupportedSourceLanguage":
                        callback.onError("翻译失败：不支持源语言");
                        break;
                    case "UnSupportedTargetLanguage":
                        callback.onError("翻译失败：不支持目标语言");
                        break;
                    case "nosp":
                        callback.onError("翻译失败：无可用翻译资源包");
                        break;
                    default:
                        callback.onError("翻译失败：" + code);
                        break;
                }
            }

            @Override
            public void onStatus(Object o) {
                callback.onError("翻译失败：远程服务不可用");
            }
        }, new Object[]{text, "auto", targetLng});
    }

    public interface ITranslateCallback {   //回调接口不带返回值的
        void onSuccess(String text);

        void onError(String errorMsg);
    }
}
