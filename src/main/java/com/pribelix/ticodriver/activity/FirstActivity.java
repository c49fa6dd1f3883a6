/*
 * Plays the entry screen's intro animation and sends the user to login or registration. On the
 * first window focus change, the logo bounces in horizontally while held lowered, then rises. When
 * that ends, the login and register panels scale up from zero. Tapping a button grows that
 * button's bus image, hides the other one, and opens the matching activity 500 ms later. The
 * isfirstRun flag is set as soon as the intro starts, which stops later focus changes from
 * replaying it.
 */
package com.pribelix.ticodriver.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.utilities.Utils;

public class FirstActivity extends AppCompatActivity {
    private ImageView appLogoImg;
    private Button loginBtn;
    private ImageView loginBusImg;
    private Button registerBtn;
    private ImageView registerBusImg;
    private RelativeLayout rlLogin;
    private RelativeLayout rlRegister;
    /**
     * False until the intro has started once for this instance. After that, onWindowFocusChanged
     * skips the intro.
     */
    private boolean isfirstRun = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        this.appLogoImg = (ImageView) findViewById(R.id.appLogoImg);
        this.loginBtn = (Button) findViewById(R.id.loginBtn);
        this.loginBusImg = (ImageView) findViewById(R.id.loginBusImg);
        this.registerBtn = (Button) findViewById(R.id.regiserBtn);
        this.registerBusImg = (ImageView) findViewById(R.id.registerBusImg);
        this.rlLogin = (RelativeLayout) findViewById(R.id.rlLogin);
        this.rlRegister = (RelativeLayout) findViewById(R.id.rlRegister);
        if (this.isfirstRun) {
            this.rlLogin.setVisibility(View.VISIBLE);
            this.rlRegister.setVisibility(View.VISIBLE);
        }
        // Login shows its own bus image and hides the register one; the register button below does
        // the mirror image of this.
        this.loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.this.visibleAnimation(FirstActivity.this.loginBusImg, new Intent(FirstActivity.this, LoginActivity.class));
                FirstActivity.this.inVisibleAnimation(FirstActivity.this.registerBusImg);
            }
        });
        this.registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.this.visibleAnimation(FirstActivity.this.registerBusImg, new Intent(FirstActivity.this, RegisterActivity.class));
                FirstActivity.this.inVisibleAnimation(FirstActivity.this.loginBusImg);
            }
        });
    }

    /**
     * Grows v from nothing only if it is INVISIBLE; the intent starts after 500 ms either way,
     * matching the animation length. A null intent only animates.
     */
    private void visibleAnimation(View v, final Intent intent) {
        if (v.getVisibility() == View.INVISIBLE) {
            v.setVisibility(View.VISIBLE);
            // A pivot at 0.5, 0.5 of the view's own size scales about its centre.
            Animation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setFillAfter(true);
            anim.setDuration(500L);
            anim.setInterpolator(new BounceInterpolator());
            v.startAnimation(anim);
        }
        // The Handler binds to the calling thread's looper, which here is the main thread, so the
        // delayed startActivity runs on the UI thread.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (intent != null) {
                    FirstActivity.this.startActivity(intent);
                }
            }
        };
        handler.postDelayed(r, 500L);
    }

    /**
     * Shrinks v only when VISIBLE; visibility changes at once, before the 500 ms animation
     * runs.
     */
    private void inVisibleAnimation(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            // Visibility changes before the animation starts, yet the shrink is still seen,
            // because a view with a running animation is still drawn. Fill-after then holds it at
            // scale 0.
            v.setVisibility(View.INVISIBLE);
            Animation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setFillAfter(true);
            anim.setDuration(500L);
            anim.setInterpolator(new BounceInterpolator());
            v.startAnimation(anim);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is checked but hasFocus is not, so the intro runs on the first focus change in
        // either direction.
        if (!this.isfirstRun) {
            // The logo starts lowered by one eleventh of the screen height; on a 1100 px tall
            // screen that is 100 px.
            int deltaY = Utils.getScreenHeight(this) / 11;
            int deltaX = Utils.getScreenWidth(this);
            // The logo starts one full screen width to the left, fully off screen. It overshoots
            // to +100, swings back to -50, then to +20 and -10, and settles at 0 over 800 ms.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this.appLogoImg, View.TRANSLATION_X, -deltaX, 100.0f, -50.0f, 20.0f, -10.0f, 0.0f).setDuration(800L);
            // All six keyframes hold the same value, which keeps the logo lowered for the full 800
            // ms of horizontal motion.
            ObjectAnimator animatorY1 = ObjectAnimator.ofFloat(this.appLogoImg, View.TRANSLATION_Y, deltaY, deltaY, deltaY, deltaY, deltaY, deltaY).setDuration(800L);
            // After the hold, the logo rises to its resting place in 400 ms.
            ObjectAnimator animatorY2 = ObjectAnimator.ofFloat(this.appLogoImg, View.TRANSLATION_Y, deltaY, 0.0f).setDuration(400L);
            AnimatorSet setY = new AnimatorSet();
            setY.playSequentially(animatorY1, animatorY2);
            AnimatorSet animatorSet = new AnimatorSet();
            // The horizontal motion runs beside the 800 + 400 ms vertical sequence, so the whole
            // set ends at 1200 ms.
            animatorSet.playTogether(animatorX, setY);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Posting defers the visibility change until this callback returns. Meanwhile
                    // the scale animators below start from 0, so each panel grows into view
                    // instead of first flashing at full size.
                    FirstActivity.this.rlLogin.post(new Runnable() {
                        @Override
                        public void run() {
                            FirstActivity.this.rlLogin.setVisibility(View.VISIBLE);
                        }
                    });
                    FirstActivity.this.rlRegister.post(new Runnable() {
                        @Override
                        public void run() {
                            FirstActivity.this.rlRegister.setVisibility(View.VISIBLE);
                        }
                    });
                    ObjectAnimator animatorScaleYLogin = ObjectAnimator.ofFloat(FirstActivity.this.rlLogin, View.SCALE_Y, 0.0f, 1.0f).setDuration(500L);
                    ObjectAnimator animatorScaleXLogin = ObjectAnimator.ofFloat(FirstActivity.this.rlLogin, View.SCALE_X, 0.0f, 1.0f).setDuration(500L);
                    AnimatorSet loginSet = new AnimatorSet();
                    loginSet.playTogether(animatorScaleYLogin, animatorScaleXLogin);
                    loginSet.start();
                    // The register panel takes 800 ms against 500 ms for login, so it finishes
                    // growing 300 ms later.
                    ObjectAnimator animatorScaleYRegister = ObjectAnimator.ofFloat(FirstActivity.this.rlRegister, View.SCALE_Y, 0.0f, 1.0f).setDuration(800L);
                    ObjectAnimator animatorScaleXRegister = ObjectAnimator.ofFloat(FirstActivity.this.rlRegister, View.SCALE_X, 0.0f, 1.0f).setDuration(800L);
                    AnimatorSet registerSet = new AnimatorSet();
                    registerSet.playTogether(animatorScaleYRegister, animatorScaleXRegister);
                    registerSet.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // Set right after the intro starts, so a focus change during the animation does not
            // start a second one.
            this.isfirstRun = true;
        }
    }
}
