// Replaces DSBridge's DWebView (wendu.dsbridge, JitPack only): a WebView whose pages call the @JavascriptInterface methods of the objects added with addJavascriptObject, as dsBridge.call("namespace.method", arg) does through window._dsbridge
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> mNamespaces = new HashMap<>();

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return DWebView.this.call(methodName, argStr);
            }
        }, "_dsbridge");
    }

    // A null namespace is the default one: the page calls its methods by their bare names
    public void addJavascriptObject(Object object, String namespace) {
        if (object != null) mNamespaces.put(namespace == null ? "" : namespace, object);
    }

    // Answers {"code":0,"data":result}, or {"code":-1} when no such method can be called
    private String call(String methodName, String argStr) {
        int dot = methodName.lastIndexOf('.');
        Object target = mNamespaces.get(dot < 0 ? "" : methodName.substring(0, dot));
        String name = methodName.substring(dot + 1);
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", -1);
            if (target == null) return ret.toString();
            Object arg = argStr == null ? null : new JSONObject(argStr).opt("data");
            for (Method m : target.getClass().getMethods()) {
                // Only one-parameter methods match in this stub, so the page cannot call
                // asynchronous methods. DSBridge also calls two-parameter methods, whose second
                // argument is a CompletionHandler.
                if (m.getName().equals(name) && m.getParameterTypes().length == 1 && m.isAnnotationPresent(JavascriptInterface.class)) {
                    m.setAccessible(true); // the bridge reaches the methods of a private class too, as WebView's does
                    ret.put("data", m.invoke(target, arg));
                    ret.put("code", 0);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
