/*
 * Checks the entered email, posts a login request to WebUrl.BASE_URL through GetWebService and
 * shows a progress dialog while it runs. When onWebServiceResult gets an answer with no error, it
 * stores the returned account id and the email that was sent. It then opens
 * GenratePhoneNumActivity and ends every activity in the task. Otherwise it shows a toast and
 * closes the dialog.
 */
package com.pribelix.ticodriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.interfaces.WebServiceCallback;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.utilities.Utils;
import com.pribelix.ticodriver.webservices.GetWebService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in by email and password; on success stores the account and opens GenratePhoneNumActivity,
 * as RegisterActivity does.
 */
public class LoginActivity extends BaseActivity implements WebServiceCallback {
    private EditText emailEt;
    private EditText passwordEt;
    private MySharedPreferences myPref;
    /**
     * The email as it was at send time, so the value stored on success matches the request even if
     * the field is edited while it runs.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_login);
        myPref = new MySharedPreferences(this);
        emailEt = (EditText) findViewById(R.id.etUserٍEmail);
        passwordEt = (EditText) findViewById(R.id.etPassword);
        Button loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is checked before sending. An empty field and a badly formed
                // address each get their own toast and send nothing.
                if (emailEt.getText().length() == 0) {
                    Toast.makeText(LoginActivity.this, "لطفا ایمیل خود را وارد کنید.", Toast.LENGTH_SHORT).show();
                } else if (!Utils.isValidEmail(emailEt.getText().toString())) {
                    Toast.makeText(LoginActivity.this, "ایمیل وارد شده نا معتبر است.", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        // Request body: action "login" for a driver by email, with the password
                        // sent as typed in "pw".
                        json.put("do", "login");
                        json.put("usertype", "driver");
                        json.put("logintype", "email");
                        json.put("email", emailEt.getText().toString());
                        json.put("pw", passwordEt.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Copied here because onWebServiceResult reads the field, not the view.
                    email = emailEt.getText().toString();
                    new GetWebService(LoginActivity.this, 0).getWebService(WebUrl.BASE_URL, json);
                    // The dialog stays up until onWebServiceResult dismisses it on every path,
                    // including the catch.
                    showProgressDialog();
                }
            }
        });
    }

    @Override
    public void onWebServiceResult(JSONObject object, int type) {
        try {
            // An "error" of zero or below counts as success. For example, 0 stores the account and
            // moves on, while 1 shows the wrong-credentials toast.
            int errorId = object.getInt("error");
            if (errorId <= 0) {
                String id = object.getString("oid");
                // Reading "oid" throws if it is absent, which skips storing anything and ends in
                // the catch.
                myPref.putAccountId(id);
                myPref.putEmail(email);
                Intent intent = new Intent(this, GenratePhoneNumActivity.class);
                // loginType 1 and accountId are the extras GenratePhoneNumActivity is given after
                // a login.
                intent.putExtra("loginType", 1);
                intent.putExtra("accountId", id);
                startActivity(intent);
                dismissProgressDialog();
                // finishAffinity closes this activity and any below it in the task, so back from
                // the phone screen cannot return to login.
                ActivityCompat.finishAffinity(this);
                finish();
            } else {
                Toast.makeText(this, "ایمیل یا رمز عبور اشتباه است.", Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            }
        } catch (Exception e) {
            // Any failure reading the answer, such as a missing "error" key, only closes the
            // dialog and shows no toast.
            dismissProgressDialog();
        }
    }
}
