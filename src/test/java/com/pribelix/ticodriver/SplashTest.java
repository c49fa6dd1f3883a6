/*
 * Drives the launch screen through each path it takes after asking the server: no stored account,
 * a token the server accepts, a token it refuses, and a forced update that must be retried. It
 * also checks the first screen's two entry buttons. Each case starts an activity, waits for the
 * named server action to be answered, moves the clock forward and reads which activity was started
 * next.
 */
package com.pribelix.ticodriver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribelix.ticodriver.activity.FirstActivity;
import com.pribelix.ticodriver.activity.GenratePhoneNumActivity;
import com.pribelix.ticodriver.activity.LoginActivity;
import com.pribelix.ticodriver.activity.MainActivity;
import com.pribelix.ticodriver.activity.RegisterActivity;
import com.pribelix.ticodriver.activity.SplashActivity;

import org.junit.Test;

public class SplashTest extends AppTest {

    @Test
    public void noAccountOpensFirstActivity() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        // With no account the token check is still sent once, and 500 ms after its answer is
        // already enough here, while the signed-in cases below wait 3000 ms.
        awaitAnswer("checktoken", 1);
        advance(500);
        assertEquals(FirstActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void validTokenOpensMainActivity() throws Exception {
        signedIn();
        SplashActivity splash = start(SplashActivity.class);
        awaitAnswer("checktoken", 1);
        advance(3000);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void staleTokenOpensPhoneNumber() throws Exception {
        // Overwriting the stored token with "stale" makes checktoken carry a token the server's
        // account does not hold, so it is refused and the driver must be sent to number
        // verification under the same account id.
        String oid = signedIn().oid;
        prefs.putToken("stale");
        SplashActivity splash = start(SplashActivity.class);
        awaitAnswer("checktoken", 1);
        advance(3000);
        Intent next = nextStarted(splash);
        assertEquals(GenratePhoneNumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(oid, next.getStringExtra("accountId"));
    }

    @Test
    public void forcedUpdateShowsServerTextAndRetryAfter15SecondsIsAccepted() throws Exception {
        // Any version below 2 now gets force 1 with versionText, and while blocked the app must
        // not send checktoken.
        server.minVersion = 2;
        server.versionText = "لطفا نسخه جدید را نصب کنید.";
        SplashActivity splash = start(SplashActivity.class);
        awaitAnswer("version", 1);
        assertEquals(server.versionText, ((TextView) splash.findViewById(R.id.message)).getText().toString());
        assertEquals(0, server.count("checktoken"));
        Button retry = (Button) splash.findViewById(R.id.retry);
        // Checking at 14 s and again at 15 s pins the retry delay to the range above 14 s and up
        // to 15 s.
        advance(14000);
        assertEquals(View.INVISIBLE, retry.getVisibility());
        advance(1000);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Lowering minVersion first lets the repeated version check pass, so the flow continues as
        // with no account: one checktoken, then FirstActivity.
        server.minVersion = 1;
        retry.performClick();
        assertEquals(View.INVISIBLE, retry.getVisibility());
        awaitAnswer("checktoken", 1);
        advance(500);
        assertEquals(FirstActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void firstActivityButtonsOpenLoginAndRegister() throws Exception {
        FirstActivity first = start(FirstActivity.class);
        advance(1500);
        assertEquals(View.VISIBLE, first.findViewById(R.id.rlLogin).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.rlRegister).getVisibility());
        first.findViewById(R.id.loginBtn).performClick();
        advance(500);
        assertEquals(LoginActivity.class.getName(), nextStarted(first).getComponent().getClassName());
        first.findViewById(R.id.regiserBtn).performClick();
        advance(500);
        assertEquals(RegisterActivity.class.getName(), nextStarted(first).getComponent().getClassName());
    }
}
