package com.selderio.currencyconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selderio.currencyconverter.realmobject.RealCurrencyRate;
import com.selderio.currencyconverter.realmobject.RealUserSetting;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import rateservice.RateService;

/**
 * Plays the host's part for the tests and the run class: opens the activities the app starts,
 * runs the main looper and, while a network call is in flight, waits for it instead of moving the
 * clock on.
 */
public final class AppHost {
    private static RateService service;
    private static Path serviceData;
    private static HttpServer failing;

    private AppHost() {
    }

    /** The service stand-in with its shipped data (service.data), on service.port (see pom.xml). */
    public static void startService() throws IOException {
        Path data = Paths.get(System.getProperty("service.data"));
        if (service == null || !data.equals(serviceData)) {
            startService(data);
        }
    }

    /** (Re)starts the service stand-in with these lines as its data file. */
    public static void startService(String... dataLines) throws IOException {
        Path data = Files.createTempFile("rates", ".csv");
        Files.write(data, Arrays.asList(dataLines));
        startService(data);
    }

    private static void startService(Path data) throws IOException {
        stopService();
        service = new RateService(data);
        service.start(Integer.getInteger("service.port"));
        serviceData = data;
    }

    /** In the stand-in's place, a server that answers every call with this status and body. */
    public static void startFailingService(int status, String body) throws IOException {
        stopService();
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("service.port")), 0);
        failing.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        failing.start();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static void stopService() {
        if (service != null) {
            service.stop();
            service = null;
        }
        if (failing != null) {
            failing.stop(0);
            failing = null;
        }
    }

    /** A fresh install: nothing stored (the store outlives a test; preferences don't). */
    public static void reset() {
        Realm realm = Realm.getDefaultInstance();
        realm.delete(RealUserSetting.class);
        realm.delete(RealCurrencyRate.class);
    }

    public static String setting(String key) {
        RealUserSetting setting = Realm.getDefaultInstance().where(RealUserSetting.class).equalTo("key", key).findFirst();
        return setting == null ? null : setting.getValue();
    }

    public static void saveSetting(String key, String value) {
        Realm.getDefaultInstance().insertOrUpdate(new RealUserSetting(key, value));
    }

    /** Creates the manifest's provider, starts the launcher intent and follows the app until it opens `until`. */
    public static <T extends Activity> T launch(Class<T> until) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context app = RuntimeEnvironment.getApplication();
        Activity first = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return first.getClass() == until ? until.cast(first) : follow(until);
    }

    /** Runs the app until it starts an activity, which must be `expected`, and opens it. */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent next = runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 10000);
        if (!next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + expected.getName());
        }
        return expected.cast(open(next));
    }

    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the app until condition gives something other than null or false. */
    public static <T> T runUntil(Supplier<T> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            step();
        }
    }

    /** Lets pending network calls answer, then runs the main looper for `millis` of app time. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step();
        }
        while (networkBusy()) {
            step();
        }
    }

    /** The button (or other text view) under `view` that shows `label`. */
    public static TextView findButton(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findButton(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The check box of the picker's row for that currency code. */
    public static android.widget.CheckBox checkBox(android.widget.ListView currencies, String code) {
        for (int i = 0; i < currencies.getChildCount(); i++) {
            TextView currency = currencies.getChildAt(i).findViewById(R.id.txtCurrency);
            if (currency != null && code.contentEquals(currency.getText())) {
                return currencies.getChildAt(i).findViewById(R.id.chkSelect);
            }
        }
        throw new AssertionError(code + " not listed");
    }

    /** The first view of that class in the tree under view, or null. */
    public static View find(View view, Class<?> cls) {
        if (cls.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the snackbar showing on the activity, or null. */
    public static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Whether the analytics stand-in logged an event whose text starts with `event`. */
    public static boolean logged(String event) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith(event));
    }

    private static void step() {
        if (networkBusy()) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        } else {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(1);
        }
    }

    // OkHttp names a thread after the URL it is calling while the call runs; the answer is posted
    // to the main looper before the name goes back.
    private static boolean networkBusy() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
