package wendu.dsbridge;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for DSBridge's DWebView (library not served): a WebView that lets the page call the
 * {@code @JavascriptInterface} methods of one Java object, and calls handlers in the page.
 * <p>
 * Page call: {@code window._dsbridge.call("method", JSON.stringify({...}), "callbackName")}; the
 * method gets the JSON object and, if it takes one, a CompletionHandler whose complete(v) runs
 * {@code callbackName(v)} in the page. callHandler("name", args) runs the page's global
 * {@code name(args...)}.
 */
public class DWebView extends WebView {
    /** The name under which the page (and ShadowWebView.getJavascriptInterface) finds the bridge. */
    public static final String BRIDGE_NAME = "_dsbridge";
    private static final String TAG = "DWebView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setJavascriptInterface(Object api) {
        addJavascriptInterface(new Bridge(api), BRIDGE_NAME);
    }

    /** Calls the page's global function {@code name} with the arguments as JSON values. */
    public void callHandler(String name, Object[] args) {
        JSONArray list = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                list.put(arg);
            }
        }
        final String script = "window." + name + "&&window." + name + ".apply(null," + list + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runScript(script);
        } else {
            // WebView must be used on the main thread; bridge calls come from the page's thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    runScript(script);
                }
            });
        }
    }

    private void runScript(String script) {
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    /** The object the page sees as window._dsbridge. */
    public class Bridge {
        private final Object api;

        Bridge(Object api) {
            this.api = api;
        }

        /**
         * Calls the api's {@code @JavascriptInterface} method named {@code method} with the JSON
         * {@code args}; {@code callback} names the page function that gets the completed value.
         */
        @JavascriptInterface
        public void call(String method, String args, final String callback) {
            for (Method m : api.getClass().getMethods()) {
                if (!m.getName().equals(method) || !m.isAnnotationPresent(JavascriptInterface.class)) {
                    continue;
                }
                Class<?>[] types = m.getParameterTypes();
                try {
                    Object arg = args == null ? new JSONObject() : new JSONTokener(args).nextValue();
                    if (types.length == 1) {
                        m.invoke(api, arg);
                    } else if (types.length == 2 && types[1] == CompletionHandler.class) {
                        m.invoke(api, arg, new CompletionHandler<Object>() {
                            @Override
                            public void complete(Object retValue) {
                                if (callback != null && !callback.isEmpty()) {
                                    callHandler(callback, new Object[]{retValue});
                                }
                            }
                        });
                    } else {
                        continue;
                    }
                } catch (JSONException | IllegalAccessException | IllegalArgumentException e) {
                    Log.e(TAG, "bridge call " + method + " failed", e);
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "bridge call " + method + " threw", e.getCause());
                }
                return;
            }
            Log.w(TAG, "no bridge method " + method);
        }
    }
}
