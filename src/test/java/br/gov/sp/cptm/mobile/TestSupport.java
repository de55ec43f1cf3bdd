package br.gov.sp.cptm.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers shared by the tests. */
final class TestSupport {

    static {
        // The app cancels and reissues some requests at once; the lookup of the services' host is
        // made here first, so that a request interrupted while reading the hosts file finds it cached.
        try {
            InetAddress.getByName("apps.transit.example");
        } catch (UnknownHostException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A later start: the terms accepted and the given language saved. */
    static void savedLanguage(String language) {
        app().getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstLoad", false).putBoolean("termoAceito", true)
                .putString("selectedLanguage", language).commit();
    }

    /**
     * Runs the main looper until the condition holds; network answers come from other threads.
     * Garbage is collected on the way, so that an answer whose handler the app does not keep
     * (loopj refers to it weakly) is lost here as it can be on a device.
     */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            System.gc();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the home and waits for its status request to end, in its list or its error layout,
     * so that no answer reaches a later test.
     */
    static HomeBL home() {
        HomeBL home = Robolectric.setupActivity(HomeBL.class);
        ExpandableListView list = home.findViewById(R.id.lineList);
        View error = home.findViewById(R.id.errorLayout);
        waitUntil(() -> list.getExpandableListAdapter() != null || error.getVisibility() == View.VISIBLE);
        return home;
    }

    /** A server on the services' port that gives every request the same answer. */
    static HttpServer serve(int code, String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The activity the given one started last, checked to be of the expected class. */
    static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
