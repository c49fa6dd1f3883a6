/*
 * Lets the driver enter an SMS code, which is sent for verification as soon as five characters are
 * typed. The screen also offers a resend after a 60 second countdown, or a way back to phone
 * number entry. The account id and phone number come from the intent extras and are sent as "oid"
 * and "mobile". Verify and resend replies return through onWebServiceResult under VERIFY_SMS or
 * RESEND_PHONE_NUM. A successful verify stores the returned token and opens UltraRegisterActivity.
 * A java.util.Timer drives the countdown by posting each tick to the main thread handler, and
 * onDestroy cancels it.
 */
package com.pribelix.ticodriver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.interfaces.WebServiceCallback;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.webservices.GetWebService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifySmsActivity extends BaseActivity implements WebServiceCallback {

    int loginType;
    String userId;
    String phoneNum;
    EditText codeNumEt;
    Button resandBtn, editNumBtn;
    TextView timerTv;

    private MySharedPreferences myPref;

    private static final int VERIFY_SMS = 1;
    private static final int RESEND_PHONE_NUM = 2;

    Timer timer;
    TimerTask timerTask;
    Handler handler = new Handler();
    /**
     * resandDealy is the number of seconds the countdown shows, and second counts the ticks since
     * the countdown started.
     */
    private int resandDealy = 60;
    private int second = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_verify_sms);

        myPref = new MySharedPreferences(this);

        if (getIntent() != null) {
            loginType = getIntent().getExtras().getInt("loginType");
            userId = getIntent().getExtras().getString("accountId");
            phoneNum = getIntent().getExtras().getString("phoneNum");
        }

        timerTv = (TextView) findViewById(R.id.tvTimer);
        timerTv.setVisibility(View.GONE);
        resandBtn = (Button) findViewById(R.id.btnResand);
        // Resend starts disabled and half transparent, and stays that way until the countdown
        // finishes.
        resandBtn.setEnabled(false);
        resandBtn.setAlpha(0.5f);

        editNumBtn = (Button) findViewById(R.id.btnEditNum);
        editNumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to phone entry with type 2 and loginType 1, passing the account id
                // along. finish removes this screen from the back stack.
                Intent intent = new Intent(VerifySmsActivity.this, GenratePhoneNumActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("loginType", 1);
                intent.putExtra("accountId", userId);
                startActivity(intent);
                finish();
            }
        });

        codeNumEt = (EditText) findViewById(R.id.etCodeNum);
        codeNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Submit the code automatically once all 5 digits are entered
                if (codeNumEt.getText().length() == 5) {

                    // This runs on every text change that leaves exactly 5 characters, so deleting
                    // one and retyping it sends the code again.
                    GetWebService webService = new GetWebService(VerifySmsActivity.this, VERIFY_SMS);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("do", "verifysms");
                        json.put("usertype", "driver");
                        json.put("oid", userId);
                        json.put("mobile", phoneNum);
                        json.put("code", codeNumEt.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    webService.getWebService(WebUrl.BASE_URL, json);
                    showProgressDialog();


                    // Hides the soft keyboard through whichever view has focus. When no view is
                    // focused there is no window token, so this step is skipped.
                    View view = VerifySmsActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        resandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GetWebService webService = new GetWebService(VerifySmsActivity.this, RESEND_PHONE_NUM);
                JSONObject json = new JSONObject();
                try {
                    json.put("do", "sendsms");
                    json.put("usertype", "driver");
                    json.put("oid", userId);
                    json.put("mobile", phoneNum);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webService.getWebService(WebUrl.BASE_URL, json);

                // Clearing the field to empty does not trigger verification, since the watcher
                // only acts at length 5.
                resandBtn.setEnabled(false);
                resandBtn.setAlpha(0.5f);
                codeNumEt.setText("");
                // The new countdown starts from second 0, because the previous run reset it when
                // it re-enabled this button.
                startTimer();

                showProgressDialog();

            }
        });

        startTimer();

    }


    @Override
    public void onWebServiceResult(JSONObject object, int type) {

        switch (type) {

            case VERIFY_SMS:
                try {

                    int errorId = object.getInt("error");

                    // An error value of 0 or below is success. The token saved here is the one
                    // UltraRegisterActivity sends with its requests.
                    if (errorId <= 0){

                        myPref.putToken(object.getString("token"));

                        Intent intent = new Intent(VerifySmsActivity.this, UltraRegisterActivity.class);
                        startActivity(intent);
                        finish();

                        dismissProgressDialog();

                    }
                    else {

                        Toast.makeText(VerifySmsActivity.this, "خطایی رخ داده است.لطفا مجددا تلاش کنید.", Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                    }

                } catch (Exception e) {
                    Toast.makeText(VerifySmsActivity.this, "خطایی رخ داده است.لطفا مجددا تلاش کنید.", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }
                break;
            case RESEND_PHONE_NUM:
                try {
                    int errorId = object.getInt("error");
                    // On a successful resend only the progress dialog closes, because the
                    // countdown was already restarted on click.
                    if (errorId <= 0){
                        dismissProgressDialog();
                    }
                    else {
                        Toast.makeText(VerifySmsActivity.this, "خطایی رخ داده است.لطفا مجددا تلاش کنید.", Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                    }
                } catch (Exception e) {
                    Toast.makeText(VerifySmsActivity.this, "خطایی رخ داده است.لطفا مجددا تلاش کنید.", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }
                break;
        }


    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer before super.onDestroy stops any further ticks from being scheduled
        // for this screen.
        stopTimer();
        super.onDestroy();
    }

    private void startTimer() {
        timer = new Timer();
        initTimerTask();
        // A delay of 0 makes the first tick run at once, and after that one runs every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
        timerTv.setVisibility(View.VISIBLE);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        // Setting timer to null makes a later call to stopTimer do nothing.
        timer = null;
    }

    // Counts down once per second, then re-enables the resend button
    private void initTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread. Posting to the handler moves
                // the view updates and the second counter onto the main thread.
                handler.post(new Runnable() {
                    public void run() {
                        second++;
                        // Ticks 1 to 60 show resandDealy minus second, so tick 1 shows 59 and tick
                        // 60 shows 0. Tick 61 enables resend and hides the timer text.
                        if (second <= 60) {
                            String timerText = "درخواست مجدد ";
                            timerText += resandDealy - second;
                            timerText += " ثانیه دیگر ";

                            timerTv.setText(timerText);
                        } else {
                            resandBtn.setEnabled(true);
                            resandBtn.setAlpha(1f);
                            timerTv.setVisibility(View.GONE);
                            // Resetting second to 0 lets the next startTimer count down from the
                            // start again.
                            second = 0;
                            stopTimer();
                        }
                    }
                });
            }
        };
    }
}
