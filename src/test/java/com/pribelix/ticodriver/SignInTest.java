/*
 * Tests email and Google sign-in and email registration against the stub server. Valid input sends
 * a login or register request, and its answer stores the account id and email in prefs and opens
 * GenratePhoneNumActivity, which assertOpensPhoneNumber checks. Invalid input is refused with a
 * toast, either before any request or from the server's answer. On the registration screen the
 * agreement box gates the buttons, and the terms link and the Google flow are checked through the
 * intents they start.
 */
package com.pribelix.ticodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.pribelix.ticodriver.activity.GenratePhoneNumActivity;
import com.pribelix.ticodriver.activity.LoginActivity;
import com.pribelix.ticodriver.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

public class SignInTest extends AppTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void assertOpensPhoneNumber(Activity activity, String oid) {
        // Every successful path here passes the new account id and loginType 1. The default 0 in
        // getIntExtra makes a missing extra fail the check.
        Intent next = nextStarted(activity);
        assertEquals(GenratePhoneNumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(oid, next.getStringExtra("accountId"));
        assertEquals(1, next.getIntExtra("loginType", 0));
    }

    @Test
    public void loginByEmailStoresAccountAndOpensPhoneNumber() throws Exception {
        ApiServer.Account a = server.addDriver("ali@mail.example", "secret1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etUserٍEmail, "ali@mail.example");
        type(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.loginBtn).performClick();
        awaitAnswer("login", 1);
        // server.last gives the body of the latest login request, and its logintype tells email
        // sign-in from Google sign-in.
        assertEquals("email", server.last("login").getString("logintype"));
        assertEquals(a.oid, prefs.getAccountId());
        assertEquals("ali@mail.example", prefs.getEmail());
        assertOpensPhoneNumber(login, a.oid);
    }

    @Test
    public void loginRefusals() throws Exception {
        server.addDriver("ali@mail.example", "secret1");
        LoginActivity login = start(LoginActivity.class);
        // An empty email is refused first, then a malformed one, both without a login request.
        // Only the wrong password reaches the server, and its refusal leaves the account id empty
        // and starts no screen.
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("لطفا ایمیل خود را وارد کنید.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etUserٍEmail, "ali-at-mail");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("ایمیل وارد شده نا معتبر است.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("login"));
        type(login, R.id.etUserٍEmail, "ali@mail.example");
        type(login, R.id.etPassword, "wrong");
        login.findViewById(R.id.loginBtn).performClick();
        awaitAnswer("login", 1);
        assertEquals("ایمیل یا رمز عبور اشتباه است.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(login));
        assertEquals("", prefs.getAccountId());
    }

    private RegisterActivity fillRegister(String email, String pw, String repeat) {
        RegisterActivity register = start(RegisterActivity.class);
        ((CheckBox) register.findViewById(R.id.chkAgree)).setChecked(true);
        type(register, R.id.etUserٍEmail, email);
        type(register, R.id.etPassword, pw);
        type(register, R.id.etConfrimPassword, repeat);
        return register;
    }

    @Test
    public void registerByEmailStoresAccountAndOpensPhoneNumber() throws Exception {
        RegisterActivity register = fillRegister("new@mail.example", "secret1", "secret1");
        register.findViewById(R.id.regiserBtn).performClick();
        awaitAnswer("register", 1);
        ApiServer.Account a = server.accounts.values().iterator().next();
        assertEquals("new@mail.example", a.email);
        assertEquals(a.oid, prefs.getAccountId());
        assertEquals("new@mail.example", prefs.getEmail());
        assertOpensPhoneNumber(register, a.oid);
    }

    @Test
    public void registerRefusals() throws Exception {
        server.addDriver("taken@mail.example", "secret1");
        RegisterActivity register = fillRegister("", "secret1", "secret1");
        ((CheckBox) register.findViewById(R.id.chkAgree)).setChecked(false);
        assertFalse(register.findViewById(R.id.regiserBtn).isEnabled());
        assertFalse(register.findViewById(R.id.sign_in_button).isEnabled());
        ((CheckBox) register.findViewById(R.id.chkAgree)).setChecked(true);
        // Each case has one fault and valid values elsewhere, so the toast shows which check
        // fired. The email is passed as the assert message to name the failing case. A five-letter
        // password fails the length check.
        String[][] cases = {
                {"", "secret1", "secret1", "لطفا ایمیل خود را وارد کنید."},
                {"a@mail.example", "short", "short", "رمز عبور حداقل باید 6 کاراکتر باشد."},
                {"a@mail.example", "secret1", "secret2", "تکرار پسورد اشتباه است."},
                {"not-an-email", "secret1", "secret1", "ایمیل وارد شده نا معتبر است."},
        };
        for (String[] c : cases) {
            type(register, R.id.etUserٍEmail, c[0]);
            type(register, R.id.etPassword, c[1]);
            type(register, R.id.etConfrimPassword, c[2]);
            register.findViewById(R.id.regiserBtn).performClick();
            assertEquals(c[0], c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the local refusals reached the server.
        assertEquals(0, server.count("register"));
        type(register, R.id.etUserٍEmail, "taken@mail.example");
        type(register, R.id.etPassword, "secret1");
        type(register, R.id.etConfrimPassword, "secret1");
        register.findViewById(R.id.regiserBtn).performClick();
        awaitAnswer("register", 1);
        assertEquals("قبلا از این ایمیل برای ثبت نام استفاده شده است.", ShadowToast.getTextOfLatestToast());
        type(register, R.id.etUserٍEmail, "odd@mail.x");
        register.findViewById(R.id.regiserBtn).performClick();
        awaitAnswer("register", 2);
        assertEquals("ایمیل وارد شده نامعتبر است.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(register));
    }

    @Test
    public void termsLinkOpensBrowser() {
        RegisterActivity register = start(RegisterActivity.class);
        // The terms link starts an ACTION_VIEW intent for the laws page.
        register.findViewById(R.id.TvLaws).performClick();
        Intent next = nextStarted(register);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("http://site.example/laws.html"), next.getData());
    }

    @Test
    public void googleSignInSendsLoginAndSignOutRestoresButtons() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        // Silent sign-in finds no account
        assertEquals(View.VISIBLE, register.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.sign_out_button).getVisibility());
        ((CheckBox) register.findViewById(R.id.chkAgree)).setChecked(true);
        register.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.intent.getAction());
        // The Google sign-in result is faked with the email and id extras, after which the
        // sign-out button shows. Signing out restores the buttons. The login request for that
        // account is answered with logintype google and creates an account with the given email,
        // which then opens the phone number screen.
        Intent account = new Intent().putExtra(GoogleSignInApi.EXTRA_EMAIL, "g@gmail.example").putExtra(GoogleSignInApi.EXTRA_ID, "g-42");
        shadowOf(register).receiveResult(signIn.intent, Activity.RESULT_OK, account);
        assertEquals(View.VISIBLE, register.findViewById(R.id.sign_out_button).getVisibility());
        register.findViewById(R.id.sign_out_button).performClick();
        assertEquals(View.VISIBLE, register.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.sign_out_button).getVisibility());
        awaitAnswer("login", 1);
        assertEquals("google", server.last("login").getString("logintype"));
        ApiServer.Account a = server.accounts.values().iterator().next();
        assertEquals("g@gmail.example", a.email);
        assertOpensPhoneNumber(register, a.oid);
    }
}
