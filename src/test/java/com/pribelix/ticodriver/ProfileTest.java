/*
 * Drives the driver profile screen against the stub API server. Each test signs in, starts
 * UltraRegisterActivity and waits for the getinfo answer that fills the form. It then edits
 * fields, picks a car model from a dialog list, or submits. The openCarModels and tap helpers work
 * the car-model dialog. Results are read back from both the stub's Account fields and the stored
 * prefs, only after awaitAnswer has seen the driverform request answered.
 */
package com.pribelix.ticodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelix.ticodriver.activity.MainActivity;
import com.pribelix.ticodriver.activity.UltraRegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

public class ProfileTest extends AppTest {

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Sends a down touch and then an up touch at the centre of the row's bounds, so the list's own
     * touch handling picks the item. position is a child index among laid-out rows, not an adapter
     * position, so it only reaches rows that are currently attached. The up event is stamped 10 ms
     * after the down so it reads as a short tap.
     */
    private static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Clicking the car-type button sends getcarmodel. The latest dialog is fetched only after that
     * answer, so its list is already filled, or the dialog is already closed when the request
     * failed.
     */
    private Dialog openCarModels(UltraRegisterActivity profile) throws Exception {
        profile.findViewById(R.id.btnCarType).performClick();
        awaitAnswer("getcarmodel", 1);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void savesTypedNamesAndPickedModelThenOpensMain() throws Exception {
        ApiServer.Account a = signedIn();
        a.fname = "رضا";
        a.lname = "کاظمی";
        a.sex = 1;
        UltraRegisterActivity profile = start(UltraRegisterActivity.class);
        awaitAnswer("getinfo", 1);
        assertEquals("رضا", text(profile.findViewById(R.id.tvFirstname)));
        assertEquals("کاظمی", text(profile.findViewById(R.id.tvLastName)));
        // The server's sex 1 shows as the woman box. Ticking the man box later sends 0, so the
        // form maps 1 to woman and 0 to man.
        assertTrue(((CheckBox) profile.findViewById(R.id.chkWoman)).isChecked());
        ((CheckBox) profile.findViewById(R.id.chkMan)).setChecked(true);
        ((EditText) profile.findViewById(R.id.tvFirstname)).setText("حسن");
        Dialog dialog = openCarModels(profile);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.spRec);
        assertEquals(4, list.getAdapter().getItemCount());
        // Tapping the third of the four rows puts its name on the button. The saved model is then
        // 3, not the row index 2.
        tap(list, 2);
        assertEquals("سمند", text(profile.findViewById(R.id.btnCarType)));
        profile.findViewById(R.id.btnInsert).performClick();
        awaitAnswer("driverform", 1);
        assertEquals("حسن", a.fname);
        assertEquals(0, a.sex);
        assertEquals(3, a.carModel);
        assertEquals("حسن", prefs.getFirstName());
        assertEquals("کاظمی", prefs.getLastName());
        assertEquals("سمند", prefs.getCarType());
        assertEquals(3, prefs.getCarTypeID());
        assertEquals(MainActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
        awaitQueuesStopped();
    }

    @Test
    public void searchFiltersModelsAndShowsNoResult() throws Exception {
        signedIn();
        UltraRegisterActivity profile = start(UltraRegisterActivity.class);
        awaitAnswer("getinfo", 1);
        Dialog dialog = openCarModels(profile);
        SearchView search = (SearchView) dialog.findViewById(R.id.searchView);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.spRec);
        // setQuery with submit false filters as the text changes. One model matches the first
        // query and none matches the second, which switches noResult from gone to visible.
        search.setQuery("پژو", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, dialog.findViewById(R.id.noResult).getVisibility());
        search.setQuery("بنز", false);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.noResult).getVisibility());
    }

    @Test
    public void failedCarModelRequestClosesTheDialog() throws Exception {
        signedIn();
        UltraRegisterActivity profile = start(UltraRegisterActivity.class);
        awaitAnswer("getinfo", 1);
        // With the stub marked down, getcarmodel fails and the dialog must end up closed rather
        // than left open and empty.
        server.down = true;
        assertFalse(openCarModels(profile).isShowing());
    }

    @Test
    public void emptyNamesAndNoModelAreRefused() throws Exception {
        signedIn();
        UltraRegisterActivity profile = start(UltraRegisterActivity.class);
        awaitAnswer("getinfo", 1);
        // Names are checked before the car model. With both names empty the first click gets the
        // names toast, and once they are typed the model toast follows. Neither click sends
        // driverform.
        profile.findViewById(R.id.btnInsert).performClick();
        assertEquals("لطفا نام و نام خانوادگی را وارد کنید.", ShadowToast.getTextOfLatestToast());
        ((EditText) profile.findViewById(R.id.tvFirstname)).setText("حسن");
        ((EditText) profile.findViewById(R.id.tvLastName)).setText("کاظمی");
        profile.findViewById(R.id.btnInsert).performClick();
        assertEquals("لطفا نوع خودرو را وارد کنید.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("driverform"));
    }
}
