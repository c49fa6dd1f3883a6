/*
 * Collects the driver's mobile number and asks the server to send a verification SMS before
 * opening VerifySmsActivity. The launching intent supplies type, loginType and accountId. A press
 * either skips the request, when the user returns from verification with the already stored
 * number, or sends a "sendsms" request and shows the wait dialog. onWebServiceResult stores the
 * number on success and moves on. On failure it shows a toast and the user can retry.
 */
package com.pribelix.ticodriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.interfaces.WebServiceCallback;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.webservices.GetWebService;

import org.json.JSONException;
import org.json.JSONObject;

public class GenratePhoneNumActivity extends BaseActivity implements WebServiceCallback {
    /**
     * These are possible values of the type extra; only FROM_VERIFY_SMS_ACTIVITY is tested below.
     */
    private static int FROM_LOGIN_REGISTER_ACTIVITY = 1;
    private static int FROM_VERIFY_SMS_ACTIVITY = 2;
    Button activaitionBtn;
    private MySharedPreferences myPref;
    /**
     * This is the normalized number sent in the last request. On success it is this value that is
     * stored and forwarded, not the field's current text.
     */
    String phoneNum;
    EditText phoneNumEt;
    String userId;
    int type = 0;
    int loginType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_phone_num);
        this.myPref = new MySharedPreferences(this);
        // The launching intent must carry extras. A missing int key reads as 0, and a missing
        // accountId reads as null.
        if (getIntent() != null) {
            this.type = getIntent().getExtras().getInt("type");
            this.loginType = getIntent().getExtras().getInt("loginType");
            this.userId = getIntent().getExtras().getString("accountId");
        }
        this.phoneNumEt = (EditText) findViewById(R.id.etPhoneNum);
        this.activaitionBtn = (Button) findViewById(R.id.btnActivation);
        this.activaitionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-entering the stored number after coming back from verification reopens
                // VerifySmsActivity with that number and sends no new SMS request. The input is
                // normalized before the case-insensitive comparison.
                if (GenratePhoneNumActivity.this.type == GenratePhoneNumActivity.FROM_VERIFY_SMS_ACTIVITY && GenratePhoneNumActivity.this.myPref.getPhoneNum().equalsIgnoreCase(GenratePhoneNumActivity.this.normalizePhoneNumber(GenratePhoneNumActivity.this.phoneNumEt.getText().toString()))) {
                    Intent intent = new Intent(GenratePhoneNumActivity.this, VerifySmsActivity.class);
                    intent.putExtra("accountId", GenratePhoneNumActivity.this.userId);
                    intent.putExtra("phoneNum", GenratePhoneNumActivity.this.myPref.getPhoneNum());
                    intent.putExtra("loginType", GenratePhoneNumActivity.this.loginType);
                    GenratePhoneNumActivity.this.startActivity(intent);
                    GenratePhoneNumActivity.this.dismissProgressDialog();
                    GenratePhoneNumActivity.this.finish();
                } else if (GenratePhoneNumActivity.this.phoneNumEt.getText().length() > 10) {
                    GenratePhoneNumActivity.this.phoneNum = GenratePhoneNumActivity.this.normalizePhoneNumber(GenratePhoneNumActivity.this.phoneNumEt.getText().toString());
                    GetWebService getWebService = new GetWebService(GenratePhoneNumActivity.this, 0);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("do", "sendsms");
                        json.put("usertype", "driver");
                        json.put("oid", GenratePhoneNumActivity.this.userId);
                        json.put("mobile", GenratePhoneNumActivity.this.phoneNum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getWebService.getWebService(WebUrl.BASE_URL, json);
                    GenratePhoneNumActivity.this.showProgressDialog();
                } else {
                    Toast.makeText(GenratePhoneNumActivity.this, "لطفا یک شماره موبایل معتبر را وارد کنید.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onWebServiceResult(JSONObject object, int type) {
        try {
            // A missing or non-integer "error" key throws here, and the catch handles it like a
            // server error. Zero or a negative value counts as success.
            int errorId = object.getInt("error");
            if (errorId <= 0) {
                // The number is saved only on success, and that saved value is what lets the
                // verify-SMS return path skip a repeat request.
                this.myPref.putPhoneNum(this.phoneNum);
                Intent intent = new Intent(this, VerifySmsActivity.class);
                intent.putExtra("accountId", this.userId);
                intent.putExtra("phoneNum", this.phoneNum);
                intent.putExtra("loginType", this.loginType);
                startActivity(intent);
                dismissProgressDialog();
                // Finishing removes this screen from the back stack.
                finish();
            } else {
                Toast.makeText(this, "خطایی رخ داده است.لطفا مجددا تلاش کنید.", Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            }
        } catch (Exception e) {
            Toast.makeText(this, "خطایی رخ داده است.لطفا مجددا تلاش کنید.", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
        }
    }

    // Turns a local number with a single leading zero into +98 form; other leading zeros become "+".
    public String normalizePhoneNumber(String number) {
        // Everything except digits and '+' is dropped, so "0912 345 6789" becomes "09123456789".
        String s = number.replaceAll("[^+0-9]", "");
        String country_code = "98";
        // With "09123456789", the first character is '0' and the second is '9', so the result is
        // "+98" plus "9123456789", giving "+989123456789".
        if (s.length() > 1 && s.substring(0, 1).compareTo("0") == 0 && s.substring(1, 2).compareTo("0") != 0) {
            s = "+" + country_code + s.substring(1);
        }
        // Input starting with "00", such as "00989123456789", skips the branch above. The regex
        // then replaces up to four leading zeros with '+', giving "+989123456789".
        return s.replaceAll("^[0]{1,4}", "+");
    }
}
