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

    private AppHost() {
    }

    /** The service stand-in on service.port, with the data file service.data (see pom.xml). */
    public static RateService startService() throws IOException {
        if (service == null) {
            service = new RateService(Paths.get(System.getProperty("service.data")));
            service.start(Integer.getInteger("service.port"));
        }
        return service;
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
