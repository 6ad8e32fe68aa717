package com.ixmeno.bettingtipspro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmeno.bettingtipspro.util.GlobalSingleton;
import com.ixmeno.bettingtipspro.views.base.BaseFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ApiServer;

/**
 * Runs the app as Android would: MainActivity from its launcher intent against the API stand-in,
 * started once in-process on 127.0.0.1 unless api.url already points at one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetApp() {
        if (server == null && System.getProperty("api.url") == null) {
            server = new ApiServer().start(0);
            System.setProperty("api.url", "http://127.0.0.1:" + server.port() + "/api");
        }
        // statics of the app and the stand-ins outlive one test's application
        GlobalSingleton.prefs = null;
        GlobalSingleton.getInstance().user = null;
        GlobalSingleton.smartBannersMap = null;
        BillingClient.reset();
    }

    @After
    public void closeApp() {
        if (controller != null) controller.pause().stop().destroy();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the app, with consent already given or not, and waits for the first screen. */
    protected MainActivity launch(boolean consent) {
        if (consent) GlobalSingleton.setIntPersistant(1, "consent" + app().getPackageName(), app());
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> top() != null && !activity.loadingB);
        return activity;
    }

    protected BaseFragment top() {
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected void click(View view) {
        view.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; server answers arrive through it. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Sends one call to the API stand-in as the app does: a form POST with the field data. */
    protected static JsonObject api(String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("data=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
