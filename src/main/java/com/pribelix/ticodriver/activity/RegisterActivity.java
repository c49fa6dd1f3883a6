/*
 * Lets a driver create an account with email and password or through Google Sign-In. When the
 * server replies with success, it stores the account and moves on to GenratePhoneNumActivity. Both
 * paths build a JSON request and send it through GetWebService with type 0, and the reply comes
 * back in onWebServiceResult. The email field holds the address of that request so the reply
 * handler can save it. The register and Google buttons stay disabled until the agreement box is
 * checked. onStart tries a silent Google sign-in, and every successful Google result, cached or
 * interactive, sends a login request at once.
 */
package com.pribelix.ticodriver.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.interfaces.WebServiceCallback;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.utilities.Utils;
import com.pribelix.ticodriver.webservices.GetWebService;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener,
        WebServiceCallback {
    private static final String TAG = "SignInActivity";
    /**
     * Request code for the Google sign-in screen; onActivityResult reads a sign-in result only for
     * this code.
     */
    private static final int RC_SIGN_IN = 9001;
    private EditText emailEt, confrimEt;
    private Button signInBtn, signOutBtn;
    CheckBox agreeChk;
    /**
     * Dialog used only while the silent sign-in is pending, through showGProgressDialog,
     * hideProgressDialog, onResume and onStop. It is separate from the showProgressDialog and
     * dismissProgressDialog pair used around server requests.
     */
    private ProgressDialog mProgressDialog;
    private EditText passwordEt;
    private Button registerBtn;
    private GoogleApiClient mGoogleApiClient;


    /**
     * Address sent in the latest login or register request. It is written before each send so
     * onWebServiceResult can store it with the returned account id.
     */
    private String email;
    private MySharedPreferences myPref;
    TextView lawsTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Typeface ajannat = Typeface.createFromAsset(getAssets(),
                "fonts/AJannatLT.ttf");
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_register);
        myPref=new MySharedPreferences(this);
        // Views
        signInBtn = (Button) findViewById(R.id.sign_in_button);
        // Both action buttons start disabled at half opacity; the agreement checkbox listener
        // below is the only code that enables them.
        signInBtn.setEnabled(false);
        signInBtn.setAlpha(0.5f);
        signOutBtn = (Button) findViewById(R.id.sign_out_button);
        registerBtn = (Button) findViewById(R.id.regiserBtn);
        registerBtn.setEnabled(false);
        registerBtn.setAlpha(0.5f);
        emailEt = (EditText) findViewById(R.id.etUserٍEmail);
        lawsTv = (TextView)findViewById(R.id.TvLaws);
        lawsTv.setTypeface(ajannat);
        lawsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms page in whichever app handles ACTION_VIEW. Any exception from
                // starting it, such as no app handling the link, is caught and nothing is shown.
                try{
                    String url = "http://site.example/laws.html";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }catch (Exception e){

                }

            }
        });
        agreeChk = (CheckBox) findViewById(R.id.chkAgree);
        agreeChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Keeps both buttons in step with the checkbox: checked gives full opacity and
                // enabled, unchecked gives 0.5 and disabled.
                if (isChecked) {
                    registerBtn.setEnabled(true);
                    registerBtn.setAlpha(1f);
                    signInBtn.setEnabled(true);
                    signInBtn.setAlpha(1f);
                } else {
                    registerBtn.setEnabled(false);
                    registerBtn.setAlpha(0.5f);
                    signInBtn.setEnabled(false);
                    signInBtn.setAlpha(0.5f);
                }
            }
        });

        passwordEt = (EditText) findViewById(R.id.etPassword);
        passwordEt.setTypeface(ajannat);
        confrimEt = (EditText) findViewById(R.id.etConfrimPassword);
        confrimEt.setTypeface(ajannat);

        // Button listeners

        signInBtn.setOnClickListener(this);
        signOutBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so a returning user with a cached Google account is logged in to
        // the server without tapping the button.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi
                .silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult
            // will be "done" and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // If the user has not previously signed in on this device or the sign-in
            // has expired, this asynchronous branch will attempt to sign in the user
            // silently.
            showGProgressDialog();
            // The callback hides the waiting dialog before handling the result. onResume also
            // hides it if the activity comes back while it is still up.
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    hideProgressDialog();
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Hides only the silent-sign-in dialog; the dialog around server requests is left alone.
        hideProgressDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request codes other than RC_SIGN_IN go only to the superclass.
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from
        // GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi
                    .getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * On success it sends a Google login request that uses the account id as the password, calls
     * showProgressDialog and swaps in the sign-out button. On failure it only restores the sign-in
     * button. onStart calls this for cached accounts too, so each start with a cached account
     * sends a new login request.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
          // Set before the request goes out, so the reply handler saves this account's address.
          email=acct.getEmail();
            JSONObject json = new JSONObject();
            try {
                json.put("do", "login");
                json.put("usertype", "driver");
                json.put("logintype", "google");
                json.put("email", acct.getEmail());
                json.put("pw",acct.getId());

            } catch (JSONException e) {
                // The request is still sent with whatever keys were added before the exception.
                e.printStackTrace();
            }

            // Uses the same type 0 as email registration, so onWebServiceResult handles both
            // replies the same way.
            new GetWebService(RegisterActivity.this,
                    0).getWebService(
                    WebUrl.BASE_URL, json);
            showProgressDialog();
            updateUI(true);
        } else {
            // Signed out, show unauthenticated UI.
            updateUI(false);
        }
    }

    // [START signIn]
    private void signIn() {
        // The chosen account comes back through onActivityResult with RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi
                .getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    // [END signIn]

    // [START signOut]
    private void signOut() {
        // Sign-out is asynchronous; the buttons switch back only when the callback runs.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        updateUI(false);
                    }
                });
    }

    // [END signOut]

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In)
        // will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed rather than hidden because the activity is leaving the foreground. The same
        // dialog object is shown again by showGProgressDialog on a later start.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    private void showGProgressDialog() {
        // Built once and reused on later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
        }
    }

    /**
     * Shows exactly one of the sign-in and sign-out buttons.
     */
    private void updateUI(boolean signedIn) {
        if (signedIn) {
            signInBtn.setVisibility(View.GONE);
            signOutBtn.setVisibility(View.VISIBLE);
        } else {
            signInBtn.setVisibility(View.VISIBLE);
            signOutBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;

            case R.id.sign_out_button:
                signOut();
                break;

            case R.id.regiserBtn:
                // Checks run in this order: agreement, non-empty email, password length, matching
                // passwords, email format. Only the first check that fails shows its toast.
                if (agreeChk.isChecked()) {
                    if (emailEt.getText().length() > 0) {
                        // Only one of the two fields has to exceed 5 characters here, but the
                        // equality check that follows forces both to. For example, password abc
                        // with confirmation abcdef passes this test and then fails on the
                        // mismatch.
                        if (passwordEt.getText().length() > 5
                                || confrimEt.getText().length() > 5) {
                            if (passwordEt
                                    .getText()
                                    .toString()
                                    .equals(
                                            confrimEt.getText().toString())) {
                                if (Utils.isValidEmail(emailEt.getText()
                                        .toString())) {
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("do", "register");
                                        json.put("usertype", "driver");
                                        json.put("logintype", "email");
                                        json.put("email", emailEt.getText()
                                                .toString());
                                        json.put("pw", passwordEt.getText()
                                                .toString());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Recorded just before sending, so the stored email matches
                                    // this request.
                                    email=emailEt.getText().toString();
                                    new GetWebService(
                                            RegisterActivity.this,
                                            0)
                                            .getWebService(
                                                    WebUrl.BASE_URL,
                                                    json);
                                    // The progress dialog opened here is closed in every branch of
                                    // onWebServiceResult.
                                    showProgressDialog();
                                } else {
                                    Toast.makeText(
                                            this,
                                            "ایمیل وارد شده نا معتبر است.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "تکرار پسورد اشتباه است.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "رمز عبور حداقل باید 6 کاراکتر باشد.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "لطفا ایمیل خود را وارد کنید.",
                                Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this, "شما هنوز گزینه پذیرش قوانین را فعال نکرده اید.",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onWebServiceResult(JSONObject object, int type) {
        // Handles replies to both the login and register requests; type is not checked.
        try {
            int errorId = object.getInt("error");
            // An error value of zero or below counts as success and must come with an oid. If that
            // key is missing, control jumps to the catch and its generic toast.
            if(errorId<=0){
                String id = object.getString("oid");
                myPref.putAccountId(id);
                myPref.putEmail(email);
                Intent intent=new Intent(this, GenratePhoneNumActivity.class);
                intent.putExtra("loginType",1);
                intent.putExtra("accountId",id);
                startActivity(intent);
                // Signs out of Google once the account is stored. finishAffinity then finishes
                // this activity and those below it in the task, leaving the newly started phone
                // step on top.
                signOut();
                dismissProgressDialog();
                ActivityCompat.finishAffinity(this);

                finish();
            }else{
                // Only these four msg codes map to a toast. Any other msg with a positive error
                // just closes the progress dialog.
                if (object.getString("msg").equalsIgnoreCase("notemai1")||object.getString("msg").equalsIgnoreCase("notemai2")){
                    Toast.makeText(
                            this,
                            "ایمیل وارد شده نامعتبر است.",
                            Toast.LENGTH_SHORT).show();
                }else if(object.getString("msg").equalsIgnoreCase("reg_before")||object.getString("msg").equalsIgnoreCase("inactive")){
                    Toast.makeText(
                            this,
                            "قبلا از این ایمیل برای ثبت نام استفاده شده است.",
                            Toast.LENGTH_SHORT).show();
                }
                dismissProgressDialog();
            }
        } catch (Exception e) {
            // Any parsing failure, such as a missing error key, ends here with a generic toast.
            Toast.makeText(this, "خطایی رخ داده است.لطفا مجددا تلاش کنید.", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
        }
    }
}
