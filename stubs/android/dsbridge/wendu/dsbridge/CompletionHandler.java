/*
 * Stand-in for DSBridge-Android (wendu.dsbridge.CompletionHandler): handed to an asynchronous
 * @JavascriptInterface method (Object arg, CompletionHandler h); complete(value) answers the page.
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
}
