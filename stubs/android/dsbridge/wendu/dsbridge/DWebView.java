/*
 * Stand-in for DSBridge-Android, X5 flavour (wendu.dsbridge.DWebView): a Tencent X5 WebView with
 * a JS <-> Java bridge.
 *
 * Page -> Java: the view adds itself to the page as the JS object "_dsbridge", and the page calls
 *   _dsbridge.call("namespace.method", '{"data":<arg>,"_dscbstub":"<name of a JS callback>"}')
 * This runs the @JavascriptInterface method of the object added with addJavascriptObject(obj, namespace):
 *   method(Object arg)                       -> answers {"code":0,"data":<returned value>}
 *   method(Object arg, CompletionHandler h)  -> answers {"code":0}; h.complete(v) runs <callback>(v) in the page
 *   no such method                           -> answers {"code":-1}
 * removeJavascriptObject(namespace) takes the object away again, so its methods answer {"code":-1}.
 * arg is the decoded "data" (JSONObject, JSONArray, String, number, Boolean or null).
 *
 * Java -> page: callHandler(name, args, r) runs the page's global function name(args...) with
 * evaluateJavascript and hands its decoded result to r.onValue.
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(this, "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace, object);
    }

    public void removeJavascriptObject(String namespace) {
        javaScriptNamespaceInterfaces.remove(namespace);
    }

    @JavascriptInterface
    public String call(String methodName, String argJson) {
        int dot = methodName.lastIndexOf('.');
        Object object = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : methodName.substring(0, dot));
        String name = methodName.substring(dot + 1);
        try {
            JSONObject args = new JSONObject(argJson);
            Object data = args.opt("data");
            if (data == JSONObject.NULL)
                data = null;
            final String callback = args.optString("_dscbstub");
            if (object != null) {
                for (Method method : object.getClass().getMethods()) {
                    if (!method.getName().equals(name) || !method.isAnnotationPresent(JavascriptInterface.class))
                        continue;
                    Class<?>[] types = method.getParameterTypes();
                    method.setAccessible(true);
                    if (types.length == 1) {
                        return "{\"code\":0,\"data\":" + toJson(method.invoke(object, data)) + "}";
                    }
                    if (types.length == 2 && types[1] == CompletionHandler.class) {
                        method.invoke(object, data, new CompletionHandler<Object>() {
                            @Override
                            public void complete(Object retValue) {
                                evaluate(callback + "(" + toJson(retValue) + ")", null);
                            }
                        });
                        return "{\"code\":0}";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{\"code\":-1}";
    }

    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        StringBuilder script = new StringBuilder("typeof " + method + "=='function'?" + method + "(");
        for (int i = 0; i < args.length; i++) {
            script.append(i > 0 ? "," : "").append(toJson(args[i]));
        }
        evaluate(script.append("):null").toString(), new ValueCallback<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onReceiveValue(String value) {
                handler.onValue((T) fromJson(value));
            }
        });
    }

    private void evaluate(final String script, final ValueCallback<String> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, callback);
            }
        });
    }

    private static String toJson(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
    }

    private static Object fromJson(String json) {
        try {
            Object value = new JSONTokener(json).nextValue();
            return value == JSONObject.NULL ? null : value;
        } catch (JSONException e) {
            return json;
        }
    }
}
