package com.pribelix.ticodriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.pribelix.ticodriver.activity.FirstActivity;
import com.pribelix.ticodriver.activity.MainActivity;
import com.pribelix.ticodriver.activity.SplashActivity;

import org.junit.Test;

public class SplashTest extends AppTest {

    @Test
    public void noAccountOpensFirstActivity() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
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
}
