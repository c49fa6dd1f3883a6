package com.pribelix.ticodriver;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.pribelix.ticodriver.activity.MainActivity;

import com.pribelix.ticodriver.fragment.ContactUsFragment;
import com.pribelix.ticodriver.fragment.InboxFragment;
import com.pribelix.ticodriver.fragment.SchoolListFragment;
import com.pribelix.ticodriver.utilities.MySharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import apistub.ApiServer;

/**
 * Runs the app under Robolectric against the stand-in server, which is started once and reset
 * before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiServer server;

    static {
        try {
            server = ApiServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("api.url", server.url());
    }

    protected MySharedPreferences prefs;

    @Before
    public void resetServer() throws Exception {
        server.reset();
        // Animations off, as a device can set them: Robolectric would otherwise run each to its end
        // by moving the clock, past the app's own timers.
        ValueAnimator.setDurationScale(0);
        // The fragments keep these in statics, which outlive the activities of earlier tests
        SchoolListFragment.isResume = false;
        InboxFragment.isResume = false;
        ContactUsFragment.isResume = false;
        prefs = new MySharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Lets answers still on their way arrive before the next test starts. */
    @After
    public void letAnswersArrive() throws Exception {
        settle();
    }

    /** Idles the main looper until the condition holds, while Volley's threads talk to the server. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Waits until the server has answered that many requests of the action and the app has read the answer. */
    protected static void awaitAnswer(final String action, final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.count(action) >= count;
            }
        });
        settle();
    }

    /** Idles until no request is under way for a short while. */
    protected static void settle() throws Exception {
        int seen = -1;
        for (int quiet = 0; quiet < 15; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            int now = server.requests.size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
        }
    }

    /** Waits until every Volley queue the app made has stopped its threads. */
    protected static void awaitQueuesStopped() throws Exception {
        await(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) {
                    return false;
                }
            }
            return true;
        });
    }

    protected static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** A driver who is signed in on this device. */
    protected ApiServer.Account signedIn() {
        ApiServer.Account a = server.addDriver("driver@mail.example", "secret1");
        prefs.putAccountId(a.oid);
        prefs.putEmail(a.email);
        prefs.putToken(a.token);
        return a;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().windowFocusChanged(true).get();
    }

    /** The view of the fragment MainActivity shows. */
    protected static View screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    /** Pulls the list in the view to refresh it. */
    protected static void refresh(View root) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(R.id.swipeContainer);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
