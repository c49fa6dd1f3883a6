/*
 * Robolectric tests of the phone step and SMS verification. GenratePhoneNumActivity normalizes the
 * number and sends "sendsms", then opens VerifySmsActivity. That screen sends "verifysms" once
 * five digits are typed and stores the returned token. The server keeps each sent code in
 * server.sms keyed by the normalized number. Verify screens are tracked so their timer threads can
 * be stopped after each test.
 */
package com.pribelix.ticodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.pribelix.ticodriver.activity.GenratePhoneNumActivity;
import com.pribelix.ticodriver.activity.UltraRegisterActivity;
import com.pribelix.ticodriver.activity.VerifySmsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

public class PhoneTest extends AppTest {
    /**
     * Shared by phoneScreen calls within a test, so a second phone screen uses the same driver.
     */
    private ApiServer.Account account;

    private GenratePhoneNumActivity phoneScreen() {
        // A driver is added only while the server has no accounts. Otherwise the one from the
        // earlier call is reused.
        account = server.accounts.isEmpty() ? server.addDriver("ali@mail.example", "secret1") : account;
        prefs.putAccountId(account.oid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenratePhoneNumActivity.class)
                .putExtra("type", 1).putExtra("loginType", 1).putExtra("accountId", account.oid);
        return Robolectric.buildActivity(GenratePhoneNumActivity.class, intent).setup().get();
    }

    /**
     * Every verify screen built is kept so stopTimers can stop its timer.
     */
    private final List<VerifySmsActivity> verifyScreens = new ArrayList<>();

    private VerifySmsActivity verifyScreen(Intent intent) {
        VerifySmsActivity verify = Robolectric.buildActivity(VerifySmsActivity.class, intent).setup().get();
        verifyScreens.add(verify);
        return verify;
    }

    /** The resend count runs on its own timer thread, which would post into the next test. */
    @After
    public void stopTimers() {
        for (VerifySmsActivity verify : verifyScreens) {
            // stopTimer is private and is reached by reflection.
            ReflectionHelpers.callInstanceMethod(verify, "stopTimer");
        }
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** VerifySmsActivity as GenratePhoneNumActivity opens it once the SMS is sent. */
    private VerifySmsActivity codeSent() throws Exception {
        GenratePhoneNumActivity phone = phoneScreen();
        type(phone, R.id.etPhoneNum, "09123456789");
        phone.findViewById(R.id.btnActivation).performClick();
        awaitAnswer("sendsms", 1);
        // The intent the phone screen started is used to build the verify screen.
        return verifyScreen(nextStarted(phone));
    }

    @Test
    public void phoneNumberIsSentNormalizedAndOpensVerification() throws Exception {
        GenratePhoneNumActivity phone = phoneScreen();
        type(phone, R.id.etPhoneNum, "0912 345 6789");
        phone.findViewById(R.id.btnActivation).performClick();
        awaitAnswer("sendsms", 1);
        // "0912 345 6789" loses its spaces and its leading 0 becomes +98, giving "+989123456789"
        // for both the request and preferences.
        assertEquals("+989123456789", server.last("sendsms").getString("mobile"));
        assertEquals("+989123456789", prefs.getPhoneNum());
        Intent next = nextStarted(phone);
        assertEquals(VerifySmsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("+989123456789", next.getStringExtra("phoneNum"));
        assertEquals(account.oid, next.getStringExtra("accountId"));
    }

    @Test
    public void shortNumberGetsToast() {
        GenratePhoneNumActivity phone = phoneScreen();
        // Seven digits is too short: a toast appears and no request is sent.
        type(phone, R.id.etPhoneNum, "0912345");
        phone.findViewById(R.id.btnActivation).performClick();
        assertEquals("لطفا یک شماره موبایل معتبر را وارد کنید.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("sendsms"));
    }

    @Test
    public void normalization() {
        GenratePhoneNumActivity phone = phoneScreen();
        // A local number, one with punctuation, one with a 0098 prefix and one already in +98 form
        // all give the same result.
        assertEquals("+989123456789", phone.normalizePhoneNumber("09123456789"));
        assertEquals("+989123456789", phone.normalizePhoneNumber("(0912) 345-6789"));
        assertEquals("+989123456789", phone.normalizePhoneNumber("00989123456789"));
        assertEquals("+989123456789", phone.normalizePhoneNumber("+989123456789"));
    }

    @Test
    public void fifthDigitVerifiesStoresTokenAndOpensProfile() throws Exception {
        VerifySmsActivity verify = codeSent();
        String code = server.sms.get("+989123456789");
        // Four digits send nothing; the request goes out only when the fifth is typed.
        type(verify, R.id.etCodeNum, code.substring(0, 4));
        assertEquals(0, server.count("verifysms"));
        type(verify, R.id.etCodeNum, code);
        awaitAnswer("verifysms", 1);
        assertEquals(account.token, prefs.getToken());
        assertEquals(UltraRegisterActivity.class.getName(), nextStarted(verify).getComponent().getClassName());
    }

    @Test
    public void wrongCodeGetsToast() throws Exception {
        VerifySmsActivity verify = codeSent();
        String code = server.sms.get("+989123456789");
        // Picks a five-digit code that is sure to differ from the one sent.
        type(verify, R.id.etCodeNum, code.equals("00000") ? "11111" : "00000");
        awaitAnswer("verifysms", 1);
        assertEquals("خطایی رخ داده است.لطفا مجددا تلاش کنید.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(verify));
    }

    @Test
    public void failedVerificationClosesTheDialogWithAToast() throws Exception {
        VerifySmsActivity verify = codeSent();
        // With the server down, the request fails: a toast appears and the progress dialog is
        // closed.
        server.down = true;
        type(verify, R.id.etCodeNum, server.sms.get("+989123456789"));
        awaitAnswer("verifysms", 1);
        assertEquals("خطایی رخ داده است.لطفا مجددا تلاش کنید.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Offline, the answer comes without a request, before the dialog is shown
        ConnectivityManager cm = (ConnectivityManager) verify.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what Utils.isConnectingToInternet reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(verify, R.id.etCodeNum, server.sms.get("+989123456789"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The offline attempt made no request, so the count stays at one.
        assertEquals(1, server.count("verifysms"));
        assertNull(nextStarted(verify));
    }

    @Test
    public void resendIsEnabledAfterTheCountAndSendsAgain() throws Exception {
        final VerifySmsActivity verify = codeSent();
        assertFalse(verify.findViewById(R.id.btnResand).isEnabled());
        // The count ticks once a second on a real timer: start it near its end
        ReflectionHelpers.setField(verify, "second", 58);
        await(() -> verify.findViewById(R.id.btnResand).isEnabled());
        verify.findViewById(R.id.btnResand).performClick();
        // The button is disabled again as soon as it is pressed, and a second "sendsms" follows.
        assertFalse(verify.findViewById(R.id.btnResand).isEnabled());
        awaitAnswer("sendsms", 2);
        assertEquals("+989123456789", server.last("sendsms").getString("mobile"));
    }

    @Test
    public void editNumberWithTheSameNumberSkipsTheSmsAndStillVerifies() throws Exception {
        VerifySmsActivity verify = codeSent();
        verify.findViewById(R.id.btnEditNum).performClick();
        Intent back = nextStarted(verify);
        assertEquals(GenratePhoneNumActivity.class.getName(), back.getComponent().getClassName());
        // Editing the number reopens the phone screen with type 2.
        assertEquals(2, back.getIntExtra("type", 0));
        GenratePhoneNumActivity again = Robolectric.buildActivity(GenratePhoneNumActivity.class, back).setup().get();
        type(again, R.id.etPhoneNum, "0912 345 6789");
        again.findViewById(R.id.btnActivation).performClick();
        VerifySmsActivity verifyAgain = verifyScreen(nextStarted(again));
        // Entering the same number again opens verification without a second SMS.
        assertEquals(1, server.count("sendsms"));
        type(verifyAgain, R.id.etCodeNum, server.sms.get("+989123456789"));
        awaitAnswer("verifysms", 1);
        // The verify request carries the normalized number, and the token is stored as on the
        // first pass.
        assertEquals("+989123456789", server.last("verifysms").getString("mobile"));
        assertTrue(prefs.getToken().equals(account.token));
    }
}
