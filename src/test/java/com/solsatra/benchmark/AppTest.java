package com.solsatra.benchmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared ground for the tests: the app keeps its lists and positions in statics, which outlive a test, so each
 * test starts from a fresh app state; waitFor runs the main looper while the app's background loads (jsoup
 * AsyncTasks, Volley) reach the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshApp() {
        tab0Fragment.newsList.clear();
        tab1Fragment.articlesList.clear();
        tab2Fragment.testsList.clear();
        tab3Fragment.tvList.clear();
        tab0Fragment.currentPage = tab1Fragment.currentPage = tab2Fragment.currentPage = tab3Fragment.currentPage = 1;
        ActivityMain.category = "";
        ActivityMain.layout = "list";
        ActivityMain.nightMode = false;
        ActivityMain.wifiMultiPageOnly = false;
        FragmentNewsList.numberOfTabs = 4;
        FragmentNewsList.currentTab = "news";
        FragmentNewsContent.lastClickedPage = 0;
        FragmentNewsContent.currentPage = 0;
        ActivityHUB.hubList.clear();
        ActivityHUB.currentPage = 1;
        ActivityLogin.isLogin = false;
        networks(ConnectivityManager.TYPE_WIFI);
    }

    /** The device's connected networks, by type (TYPE_WIFI, TYPE_MOBILE); none for no network. */
    static void networks(int... connected) {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.clearAllNetworks();
        connectivity.setActiveNetworkInfo(null);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            boolean on = java.util.Arrays.stream(connected).anyMatch(t -> t == type);
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            connectivity.setNetworkInfo(type, info);
            if (on) connectivity.addNetwork(ShadowNetwork.newInstance(type + 1), info);
        }
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lays the list out and returns the item view at position, as a user sees it. */
    static View itemAt(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A pull on a SwipeRefreshLayout: its refresh listener runs, as a user's swipe makes it. */
    static void swipe(View layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** Runs r while the app's HTTP requests reach no server: the proxy they go through points at a closed port. */
    static void unreachable(Runnable r) throws IOException {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        proxy("" + closed, r);
    }

    /** Runs r while every HTTP request of the app is answered with body, by a server on loopback in the proxy's place. */
    static void serving(String body, Runnable r) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, bytes.length);
            x.getResponseBody().write(bytes);
            x.close();
        });
        server.start();
        try {
            proxy("" + server.getAddress().getPort(), r);
        } finally {
            server.stop(0);
        }
    }

    static void proxy(String port, Runnable r) {
        String portal = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", port);
        try {
            r.run();
        } finally {
            System.setProperty("http.proxyPort", portal);
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("benchmarkPreferences", Context.MODE_PRIVATE);
    }

    /** The text of the Snackbar shown in the activity, or null while none is. */
    static String snackbar(Activity a) {
        TextView text = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
