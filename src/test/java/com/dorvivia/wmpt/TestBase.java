/*
 * Base for the Robolectric tests. A single server, started in the first test and kept for the rest
 * of the JVM, answers every request, so the users, orders and used coupons it stores carry over
 * between tests. Before each test the server address goes into a system property and the
 * Choreographer is paused. The helpers start activities, click views and poll the main looper
 * until asynchronous answers land, and teardown cancels requests and clears cached singletons.
 */
package com.dorvivia.wmpt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.ProductActivity;
import com.dorvivia.wmpt.db.dao.ProductTypeDao;
import com.dorvivia.wmpt.db.dao.SchoolDao;
import com.dorvivia.wmpt.db.dao.ShopcarDao;
import com.dorvivia.wmpt.model.User;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.server.StubServer;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.UserInfoCache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in server: wmpt.server points HttpUtils at it. Static state that
 * outlives a test (DAO singletons, the HTTP client and its cookie store, the cart's store type) is reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
    /**
     * Static so it outlives each test instance. Tests that count rows therefore compare against
     * the size before their own call.
     */
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        // Set before every test, ahead of any activity, so requests reach this server's free port.
        System.setProperty("wmpt.server", server.baseUrl());
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void resetStatics() throws Exception {
        // Pending requests are cancelled so a late callback cannot land in the next test.
        HttpUtils.cancelAll();
        for (Class<?> c : new Class<?>[]{ShopcarDao.class, SchoolDao.class, ProductTypeDao.class}) {
            // Clearing mInstance makes the next getInstance build a new DAO for the next test.
            // getDeclaredField throws if a field is renamed, which fails the teardown.
            setStatic(c, "mInstance", null);
        }
        setStatic(HttpUtils.class, "client", null);
        ProductActivity.shopcarType = -1;
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper for a frame: the Choreographer is paused (the progress dots animate
     * forever), so layout passes, and the messages queued behind them, run only as the clock moves.
     */
    protected static void idle() {
        // Moves the clock 20 ms per call, about one frame. Callers loop on it instead of idling
        // once.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10 s deadline is wall-clock time because answers come from the server's threads. The
        // condition is checked after each idle, so callbacks posted to the main looper have
        // already run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            // A condition that never holds fails with "timed out" instead of hanging. An exception
            // thrown by the condition ends the wait at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void waitForText(final TextView view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getText().toString().contains(text);
            }
        });
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked right away.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <A extends Activity> A start(Class<A> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static Intent nextStarted(Activity activity) {
        // Takes the intent off the queue, so each call gives the next one, and null when nothing
        // more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after the click runs the work the click posted, such as layout passes and list
        // updates, before the caller asserts.
        idle();
    }

    /** Logs the seed user (13800000000) in through HttpUtils, as LoginFragment does, and saves it. */
    protected static void login() throws Exception {
        final User[] user = new User[1];
        HttpUtils.postAsync(RuntimeEnvironment.getApplication(), "https://www.shop.example/gjsdk/user/login",
                new HttpUtils.ResultCallback<ResultData<User>>() {
                    // Left empty, so a refused login leaves user[0] null and waitFor fails after
                    // 10 s.
                    public void onError(int statusCode, Throwable error) {
                    }

                    public void onResponse(ResultData<User> response) {
                        user[0] = response.getData();
                    }
                }, new String[]{"phone", "13800000000"}, new String[]{"password", "abc123"});
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return user[0] != null;
            }
        });
        UserInfoCache.saveUser(user[0]);
    }
}
