/*
 * Covers the in-service screen, where a driver marks each student's ride state, and the
 * LocationService that reports positions. Tests join the signed-in account to two schools and turn
 * location on through SchoolTest helpers. serviceList then opens a school's service list with its
 * start-service button. Each ride button sends setride, and the stub's student record holds the
 * resulting state. Ending a service goes through a confirm dialog and a service request, and the
 * run-service count in prefs decides whether LocationService is stopped.
 */
package com.pribelix.ticodriver;

import static com.pribelix.ticodriver.SchoolTest.list;
import static com.pribelix.ticodriver.SchoolTest.locationOn;
import static com.pribelix.ticodriver.SchoolTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pribelix.ticodriver.activity.MainActivity;
import com.pribelix.ticodriver.fragment.StudentServiceListFragment;
import com.pribelix.ticodriver.services.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

public class RideTest extends AppTest {
    /**
     * Set by joinBoth and read later for the stub's per-account service flags and token.
     */
    private ApiServer.Account account;

    /** The service list of the school in the row, reached by starting or resuming its service. */
    private MainActivity serviceList(int schoolRow) throws Exception {
        // The liststudent count is read before the click, so the wait targets the answer this
        // click causes. This matters when a test opens service lists more than once.
        MainActivity main = start(MainActivity.class);
        awaitAnswer("listschool", 1);
        int asked = server.count("liststudent");
        row(main, R.id.rcSchool, schoolRow).findViewById(R.id.btnStartService).performClick();
        awaitAnswer("liststudent", asked + 1);
        return main;
    }

    private void joinBoth() {
        // Joining two codes gives the account two schools, so tests can run a second service on
        // row 1.
        account = signedIn();
        server.join(account, "F1001");
        server.join(account, "H2001");
        locationOn(true);
    }

    private static void click(MainActivity main, int id) {
        // Every ride action is tried on the first student row, which the asserts identify as
        // student 11 in the stub.
        row(main, R.id.rcStudentُService, 0).findViewById(id).performClick();
    }

    @Test
    public void getOnGetOffAndTheirUndoSendRideStates() throws Exception {
        joinBoth();
        MainActivity main = serviceList(0);
        // Each pair is a button and the ride code the stub should hold after it: get on 1, undo
        // get on 2, get off 3, undo get off 4. The setride count grows by one per step, so step i
        // waits for answer i + 1.
        int[][] steps = {{R.id.btnGetOn, 1}, {R.id.btnGetOnUndo, 2}, {R.id.btnGetOn, 1}, {R.id.btnGetOff, 3}, {R.id.btnGetOffUndo, 4}};
        for (int i = 0; i < steps.length; i++) {
            click(main, steps[i][0]);
            awaitAnswer("setride", i + 1);
            assertEquals(steps[i][1], server.students.get("11").ride);
        }
        // A rebind, as after scrolling the row away and back, shows the state last sent
        list(main, R.id.rcStudentُService).notifyDataSetChanged();
        // Advancing the clock lets the rebind run before the row's buttons are read.
        advance(100);
        View student = row(main, R.id.rcStudentُService, 0);
        // The last code sent was 4 (get-off undone), and the row shows get off and get-on undo
        // with get on hidden.
        assertEquals(View.GONE, student.findViewById(R.id.btnGetOn).getVisibility());
        assertEquals(View.VISIBLE, student.findViewById(R.id.btnGetOff).getVisibility());
        assertEquals(View.VISIBLE, student.findViewById(R.id.btnGetOnUndo).getVisibility());
        // After a reload the row shows the state the server keeps
        click(main, R.id.btnGetOff);
        // This get off is the sixth setride. Popping the back stack returns to the school list,
        // which reloads. Reopening the service list must show code 3 from the server: get-off undo
        // visible and get off hidden.
        awaitAnswer("setride", 6);
        main.getSupportFragmentManager().popBackStack();
        awaitAnswer("listschool", 2);
        main = serviceList(0);
        student = row(main, R.id.rcStudentُService, 0);
        assertEquals(View.VISIBLE, student.findViewById(R.id.btnGetOffUndo).getVisibility());
        assertEquals(View.GONE, student.findViewById(R.id.btnGetOff).getVisibility());
        awaitQueuesStopped();
    }

    @Test
    public void locationOffRefusesEveryAction() throws Exception {
        joinBoth();
        MainActivity main = serviceList(0);
        // Location is turned off only after the list is open, because starting a service with
        // location off is refused.
        locationOn(false);
        for (int id : new int[]{R.id.btnGetOn, R.id.btnGetOnUndo, R.id.btnGetOff, R.id.btnGetOffUndo}) {
            // Clearing toasts before each button ensures the checked toast came from this click
            // and not an earlier one.
            ShadowToast.reset();
            click(main, id);
            assertEquals("لطفا تنظیمات مربوط به مکان یاب گوشی خود را بررسی کنید.", ShadowToast.getTextOfLatestToast());
        }
        // Lets queued work run, so any setride sent by mistake would be counted.
        settle();
        assertEquals(0, server.count("setride"));
    }

    private void endService(MainActivity main) throws Exception {
        // The service count is read first so the wait covers this end request. The request goes
        // out only after the confirm dialog's positive button is pressed.
        int ended = server.count("service");
        screen(main).findViewById(R.id.btnEndService).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitAnswer("service", ended + 1);
    }

    @Test
    public void endServiceStopsLocationOnlyWhenTheLastServiceEnds() throws Exception {
        joinBoth();
        MainActivity main = serviceList(0);
        // Starting the service sets the stub's flag for school 1 to 1. Ending it sets the flag to
        // 0, drops the run count to 0 and stops LocationService.
        assertEquals(Integer.valueOf(1), server.schools.get(1).service.get(account.oid));
        endService(main);
        assertEquals(Integer.valueOf(0), server.schools.get(1).service.get(account.oid));
        assertEquals(0, prefs.getRunServiceCount());
        assertEquals(LocationService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        // Ending the service also leaves the service list screen.
        assertTrue(!(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof StudentServiceListFragment));
        awaitAnswer("listschool", 2);
        // Both schools are started from fresh activities, raising the count to 2. Ending one
        // leaves 1, and no service is stopped.
        main = serviceList(0);
        MainActivity second = serviceList(1);
        assertEquals(2, prefs.getRunServiceCount());
        endService(second);
        assertEquals(1, prefs.getRunServiceCount());
        assertNull(shadowOf(second).getNextStoppedService());
    }

    @Test
    public void refusedEndServiceStopsTheSpinnerWithAToast() throws Exception {
        joinBoth();
        MainActivity main = serviceList(0);
        // The driver has signed in on another device since
        account.token = "other";
        endService(main);
        // The changed token makes the stub refuse the end request. The spinner must stop, the
        // generic error toast must show, and the service list must stay on screen.
        assertFalse(((SwipeRefreshLayout) screen(main).findViewById(R.id.swipeContainer)).isRefreshing());
        assertEquals("خطایی رخ داده است.لطفا مجددا تلاش کنید.", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof StudentServiceListFragment);
    }

    @Test
    public void locationServiceSendsEachPositionUntilStopped() throws Exception {
        ApiServer.Account a = signedIn();
        // The fine-location permission and the providers are both set before the service is
        // created and started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationOn(true);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7);
        here.setLongitude(51.4);
        here.setTime(System.currentTimeMillis());
        // A simulated fix should reach the stub as one setlocation carrying its latitude and
        // longitude. After destroy, a second fix must add no request, so the count stays at 1.
        shadowOf(lm).simulateLocation(here);
        awaitAnswer("setlocation", 1);
        assertEquals(35.7, a.locations.get(0)[0], 1e-9);
        assertEquals(51.4, a.locations.get(0)[1], 1e-9);
        service.destroy();
        Location later = new Location(here);
        later.setLatitude(35.8);
        shadowOf(lm).simulateLocation(later);
        settle();
        assertEquals(1, server.count("setlocation"));
    }
}
