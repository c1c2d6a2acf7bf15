package com.telderio.a1application;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import com.telderio.a1application.constants.C;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in on 127.0.0.1 for the tests of one JVM, and the app pointed at it before
 * anything builds HttpClient; a wait that lets io-thread answers reach the main looper.
 */
public final class AppTestSupport {

    private static AppServer server;
    private static int port;

    private AppTestSupport() {
    }

    public static synchronized AppServer server() {
        if (server == null) {
            try {
                server = AppServer.start(port);
                port = server.port();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        C.SERVER_URL = server.baseUrl() + "/api/";
        C.COOKIE_SERVER_URL = server.baseUrl();
        C.HTML_URL = server.baseUrl() + "/v16/html/";
        return server;
    }

    /** Stops the server stand-in: requests fail until the next server() starts a new one on the same port. */
    public static synchronized void stopServer() {
        server.stop();
        server = null;
    }

    /** A WebView request for an image of the page, not for the page itself. */
    public static WebResourceRequest subresource() {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? Boolean.FALSE
                        : method.getName().equals("getUrl") ? Uri.parse(C.HTML_URL + "logo.png") : null);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
