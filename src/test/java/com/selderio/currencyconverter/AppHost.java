package com.selderio.currencyconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.selderio.currencyconverter.realmobject.RealCurrencyRate;
import com.selderio.currencyconverter.realmobject.RealUserSetting;
import com.squareup.picasso.PicassoProvider;

import io.realm.Realm;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.Robolectric;

import rateservice.RateService;

/**
 * Plays the host's part for the tests and the run class: opens the activities the app starts,
 * runs the main looper and, while a network call is in flight, waits for it instead of moving the
 * clock on.
 */
public final class AppHost {
    private static RateService service;
    private static java.nio.file.Path serviceData;

    private AppHost() {
    }

    /** The service stand-in with its shipped data (service.data), on service.port (see pom.xml). */
    public static void startService() throws IOException {
        java.nio.file.Path data = Paths.get(System.getProperty("service.data"));
        if (service == null || !data.equals(serviceData)) {
            startService(data);
        }
    }

    /** (Re)starts the service stand-in with another data file. */
    public static void startService(java.nio.file.Path data) throws IOException {
        stopService();
        service = new RateService(data);
        service.start(Integer.getInteger("service.port"));
        serviceData = data;
    }

    public static void setOnline(boolean online) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    public static void stopService() {
        if (service != null) {
            service.stop();
            service = null;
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
    public static android.widget.TextView findButton(android.view.View view, String label) {
        if (view instanceof android.widget.TextView && label.contentEquals(((android.widget.TextView) view).getText())) {
            return (android.widget.TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.TextView found = findButton(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of that class in the tree under view, or null. */
    public static android.view.View find(android.view.View view, Class<?> cls) {
        if (cls.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the snackbar showing on the activity, or null. */
    public static String snackbarText(android.app.Activity activity) {
        android.widget.TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Whether the analytics stand-in logged an event whose text starts with `event`. */
    public static boolean logged(String event) {
        return org.robolectric.shadows.ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith(event));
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
