/*
 * Shows the launch screen, checks the app version with the server and then the stored login token.
 * Depending on the token reply, it moves to MainActivity, GenratePhoneNumActivity or
 * FirstActivity. Both requests go through GetWebService and come back to onWebServiceResult, where
 * the VERSION and CHECK_TOKEN type codes tell them apart. A 15-second CountDownTimer is restarted
 * after each reply, and when it runs out while the device is online it shows a retry button. Retry
 * resends the version request from the same JSON object.
 */
package com.pribelix.ticodriver.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.interfaces.WebServiceCallback;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.utilities.Utils;
import com.pribelix.ticodriver.webservices.GetWebService;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements WebServiceCallback {
    /**
     * Request type codes that onWebServiceResult switches on: 0 for the token check, 1 for the
     * version check.
     */
    private static final int CHECK_TOKEN=0;

    TextView messageTv;
    private Button retry;
    private MySharedPreferences myPref;
    private ImageView tico;
    private static final int VERSION = 1;
    private CountDownTimer cTimer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        myPref=new MySharedPreferences(getApplicationContext());
        messageTv=(TextView) findViewById(R.id.message);
        retry=(Button) findViewById(R.id.retry);
        tico=(ImageView) findViewById(R.id.appLogoImg);
        // Final and shared with the retry listener, which reuses and overwrites this object
        // instead of building a new one.
        final JSONObject jsonVer = new JSONObject();
        // Each axis scales 1 to 0.9 and back over 2000 ms and repeats 50 times: 51 cycles, about
        // 102 seconds of pulsing.
        ObjectAnimator scaleDown1 = ObjectAnimator.ofFloat(tico, View.SCALE_X, 1f, 0.9f, 1.0f);
        scaleDown1.setRepeatCount(50);
        scaleDown1.setDuration(2000);

        ObjectAnimator scaleDown2 = ObjectAnimator.ofFloat(tico, View.SCALE_Y, 1f, 0.9f, 1.0f);
        scaleDown2.setRepeatCount(50);
        scaleDown2.setDuration(2000);

        // Final so the retry listener can restart the pulse.
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleDown1, scaleDown2);
        set.start();
//countdown timer values are: TOTAL TIME>>TICK INTERVAL, in milliseconds
        cTimer=new CountDownTimer(15000,500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The retry button appears only when online; offline, the timer ends and the
                // button stays hidden.
                if (Utils.isConnectingToInternet(SplashActivity.this)){
                    retry.setVisibility(View.VISIBLE);
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                set.start();
                                // Removes a check key if one is present, then writes the three
                                // version keys again on the same object.
                                jsonVer.remove("check");
                                jsonVer.put("do", "version");
                                jsonVer.put("usertype", "driver");
                                jsonVer.put("version", Utils.getAppVer(getApplicationContext()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            new GetWebService(
                                    SplashActivity.this,
                                    VERSION).getWebService(
                                    WebUrl.BASE_URL,
                                    jsonVer);
                            // Restarted so another 15 seconds pass before retry can show again.
                            cTimer.start();
                            retry.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        };
        // Started before the first request, so the timeout includes the request's own time.
        cTimer.start();
        try {
            jsonVer.put("do", "version");
            jsonVer.put("usertype", "driver");
            jsonVer.put("version", Utils.getAppVer(getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new GetWebService(
                this,
                VERSION).getWebService(
                WebUrl.BASE_URL,
                jsonVer);
    }

    @Override
    public void onWebServiceResult(JSONObject object, int type) {
        switch (type){
            case VERSION:
                try {
                    int errorId=object.getInt("error");
                    if(errorId<=0){
                        // A force value of 1 shows the server message and stops here. No token
                        // check is sent, so the screen stays until the timer shows retry.
                        if(object.getJSONObject("msg").getInt("force")==1){
                            messageTv.setText(object.getJSONObject("msg").getString("msg"));
                        }else{
                            JSONObject json = new JSONObject();
                            try {
                                json.put("do", "checktoken");
                                json.put("usertype", "driver");
                                // Sends the account id and token stored by earlier logins; the
                                // reply decides where the app goes next.
                                json.put("oid", myPref.getAccountId());
                                json.put("token", myPref.getToken());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("apitokenTag","***id="+myPref.getAccountId()+"  email="+myPref.getEmail());

                            new GetWebService(SplashActivity.this, CHECK_TOKEN).getWebService(
                                    WebUrl.BASE_URL, json);

                            messageTv.setText(object.getJSONObject("msg").getString("msg"));
                        }
                    }
                            // Runs whether or not the reply reported an error, restarting the
                            // 15-second timeout. An error reply therefore leads only to the retry
                            // button.
                            cTimer.start();

                }catch (Exception e){
                    cTimer.start();
                }
                break;

            case CHECK_TOKEN:
                try {
                    int errorId=object.getInt("error");
                    // A valid token opens MainActivity after 3000 ms.
                    if(errorId<=0){
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        };
                        handler.postDelayed(r, 3000);
                    }else{
                        // With an invalid token, a stored account id sends the user to the phone
                        // step after 3000 ms. With no stored id, FirstActivity opens after 500 ms.
                        if(myPref.getAccountId().length()>0){
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    Intent intent = new Intent(SplashActivity.this, GenratePhoneNumActivity.class);
                                    intent.putExtra("type",1);
                                    intent.putExtra("loginType",1);
                                    intent.putExtra("accountId",myPref.getAccountId());
                                    startActivity(intent);
                                    finish();
                                }
                            };
                            handler.postDelayed(r, 3000);
                        }else{
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    Intent intent = new Intent(SplashActivity.this, FirstActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            };
                            handler.postDelayed(r, 500);
                        }
                    }
                    // Restarted here as well; onDestroy cancels it once the delayed finish has
                    // run.
                    cTimer.start();
                }catch (Exception e){
                    cTimer.start();
                }
                break;
        }
    }
    @Override
    protected void onDestroy() {
        // Cancelled so onFinish cannot touch this activity's views after it is destroyed.
        cTimer.cancel();
        super.onDestroy();
    }
}
