/*
 * Robolectric tests of MainActivity's drawer and the screens it opens: links, profile edit, score,
 * logout, push-token upload, inbox and contact. Each test signs a driver in through AppTest,
 * starts MainActivity and waits for its first school-list answer before acting. Drawer rows are
 * reached by adapter position, and each check waits on the server's request count for the action
 * involved.
 */
package com.pribelix.ticodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelix.ticodriver.activity.FirstActivity;
import com.pribelix.ticodriver.activity.MainActivity;
import com.pribelix.ticodriver.activity.UltraRegisterActivity;
import com.pribelix.ticodriver.fragment.ContactUsFragment;
import com.pribelix.ticodriver.services.LocationService;
import com.pribelix.ticodriver.services.PushTokenService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

public class MainTest extends AppTest {
    /**
     * Adapter positions of the drawer rows; drawerRow scrolls to each before it is used.
     */
    private static final int NAME = 0, SCHOOLS = 1, EDIT = 3, INBOX = 4, SCORE = 5, SHARE = 7, FAQ = 8, CONTACT = 9, HELP = 10, ABOUT = 11, EXIT = 12;

    /**
     * Waiting for one "listschool" answer lets the request made on launch finish, so later counts
     * and screens are not disturbed by it.
     */
    private MainActivity main() throws Exception {
        MainActivity main = start(MainActivity.class);
        awaitAnswer("listschool", 1);
        return main;
    }

    /**
     * Scrolling and then advancing 100 ms lets layout bind the row, since
     * findViewHolderForAdapterPosition gives null for a row not yet bound.
     */
    private static View drawerRow(MainActivity main, int position) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lvDrawer);
        list.scrollToPosition(position);
        advance(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the drawer's slide to its end, as the frames of a device would. */
    private static void slide(DrawerLayout layout) {
        // Each step moves the clock 300 ms and calls computeScroll to advance the drawer's drag
        // animation. Three steps are run to bring the slide to its end.
        for (int i = 0; i < 3; i++) {
            advance(300);
            layout.computeScroll();
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensAndClosesTheDrawerAndBackClosesItFirst() throws Exception {
        // Names are stored before launch. Row 0 shows first and last name joined by one space.
        prefs.putFirstName("حسن");
        prefs.putLastName("کاظمی");
        signedIn();
        MainActivity main = main();
        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View drawer = main.findViewById(R.id.drawer);
        assertEquals("حسن کاظمی", text(drawerRow(main, NAME), R.id.tvItemTitle));
        shadowOf(main).clickMenuItem(R.id.menuDrawer);
        slide(layout);
        assertTrue(layout.isDrawerOpen(drawer));
        shadowOf(main).clickMenuItem(R.id.menuDrawer);
        slide(layout);
        assertFalse(layout.isDrawerOpen(drawer));
        // Opened a third time, the drawer is then closed by back, and the activity keeps running.
        shadowOf(main).clickMenuItem(R.id.menuDrawer);
        slide(layout);
        main.onBackPressed();
        slide(layout);
        assertFalse(layout.isDrawerOpen(drawer));
        assertFalse(main.isFinishing());
    }

    @Test
    public void drawerLinksEditShareAndScore() throws Exception {
        ApiServer.Account a = signedIn();
        prefs.putFirstName("حسن");
        prefs.putLastName("کاظمی");
        // The server account's ride count, which the score dialog later shows as "7".
        a.rides = 7;
        MainActivity main = main();
        // Each pair is a drawer position and the page that row should open with ACTION_VIEW.
        String[][] links = {{"" + FAQ, "http://website.example/faq.html"}, {"" + HELP, "http://website.example/help.html"},
                {"" + ABOUT, "http://website.example/about.html"}};
        for (String[] link : links) {
            drawerRow(main, Integer.parseInt(link[0])).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // its own click.
            Intent next = nextStarted(main);
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals(Uri.parse(link[1]), next.getData());
        }
        drawerRow(main, SHARE).performClick();
        Intent share = nextStarted(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        drawerRow(main, EDIT).performClick();
        Intent edit = nextStarted(main);
        assertEquals(UltraRegisterActivity.class.getName(), edit.getComponent().getClassName());
        // Built from the captured intent to check the profile screen shows the stored names.
        UltraRegisterActivity profile = Robolectric.buildActivity(UltraRegisterActivity.class, edit).setup().get();
        assertEquals("حسن", text(profile.getWindow().getDecorView(), R.id.tvFirstname));
        assertEquals("کاظمی", text(profile.getWindow().getDecorView(), R.id.tvLastName));
        drawerRow(main, SCORE).performClick();
        // The score row asks the server with "point", and the dialog message is the ride count.
        awaitAnswer("point", 1);
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("7", ((TextView) score.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void logOutClearsTheAccountStopsLocationAndOpensFirst() throws Exception {
        signedIn();
        prefs.putFirstName("حسن");
        MainActivity main = main();
        drawerRow(main, EXIT).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming logout. The 100 ms advance lets posted work run before the checks.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(100);
        // Cleared preferences read back as empty strings.
        assertEquals("", prefs.getAccountId());
        assertEquals("", prefs.getToken());
        assertEquals("", prefs.getFirstName());
        // Logout must stop LocationService, so positions are no longer sent.
        assertEquals(LocationService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals(FirstActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushTokenIsStoredAndSentOnce() throws Exception {
        ApiServer.Account a = signedIn();
        // Creating and starting the service is expected to leave a non-empty push token with the
        // sent flag false.
        Robolectric.buildService(PushTokenService.class).create().startCommand(0, 1);
        String token = prefs.getPushToken();
        assertTrue(token.length() > 0);
        assertFalse(prefs.getIsRegIdSend2Server());
        main();
        awaitAnswer("regid", 1);
        assertEquals(token, a.regid);
        assertTrue(prefs.getIsRegIdSend2Server());
        // A second launch finds the flag set and sends nothing, so "regid" stays at one request.
        main();
        assertEquals(1, server.count("regid"));
    }

    @Test
    public void refusedPushTokenStaysUnsent() throws Exception {
        signedIn();
        Robolectric.buildService(PushTokenService.class).create().startCommand(0, 1);
        // A session token the server does not know makes it refuse "regid", and the flag must stay
        // false.
        prefs.putToken("stale");
        start(MainActivity.class);
        awaitAnswer("regid", 1);
        assertFalse(prefs.getIsRegIdSend2Server());
    }

    @Test
    public void inboxListsParentsMessagesAndRefreshes() throws Exception {
        ApiServer.Account a = signedIn();
        // Two students are linked to this driver, giving two inbox rows.
        server.join(a, "F1001");
        server.join(a, "H2001");
        MainActivity main = main();
        drawerRow(main, INBOX).performClick();
        awaitAnswer("getall", 1);
        View inbox = screen(main);
        RecyclerView list = (RecyclerView) inbox.findViewById(R.id.rcInbox);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("علی رضایی", text(row, R.id.tvStudentName));
        assertEquals(" مدرسه: فردوسی", text(row, R.id.tvSchoolName));
        assertEquals("2026/12/15", text(row, R.id.tvDate));
        assertEquals("07:30", text(row, R.id.tvTime));
        // Unlinking student "13" from the driver leaves one row after the pull to refresh.
        server.students.get("13").driver = null;
        refresh(inbox);
        awaitAnswer("getall", 2);
        assertEquals(1, ((RecyclerView) inbox.findViewById(R.id.rcInbox)).getAdapter().getItemCount());
        // The drawer's school list item leaves the inbox for a new main screen
        drawerRow(main, SCHOOLS).performClick();
        // Choosing the school list starts a new MainActivity and finishes this one, rather than
        // swapping the fragment.
        assertEquals(MainActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptyInboxShowsNoResult() throws Exception {
        signedIn();
        MainActivity main = main();
        drawerRow(main, INBOX).performClick();
        awaitAnswer("getall", 1);
        View inbox = screen(main);
        // With no messages, the empty-state view is shown.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.noResult).getVisibility());
        assertEquals("موردی یافت نشد", text(inbox, R.id.noResult));
    }

    @Test
    public void contactUsSendsTitleAndText() throws Exception {
        ApiServer.Account a = signedIn();
        MainActivity main = main();
        drawerRow(main, CONTACT).performClick();
        advance(100);
        View contact = screen(main);
        // Title is checked before text, and no "support" request goes out until both are filled.
        contact.findViewById(R.id.btnSend).performClick();
        assertEquals("لطفا عنوان را وارد کنید.", ShadowToast.getTextOfLatestToast());
        ((EditText) contact.findViewById(R.id.etTitle)).setText("تاخیر");
        contact.findViewById(R.id.btnSend).performClick();
        assertEquals("لطفا متن را وارد کنید.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("support"));
        ((EditText) contact.findViewById(R.id.etText)).setText("سرویس امروز دیر رسید.");
        contact.findViewById(R.id.btnSend).performClick();
        awaitAnswer("support", 1);
        assertEquals("تاخیر", a.support.get(0)[0]);
        assertEquals("سرویس امروز دیر رسید.", a.support.get(0)[1]);
        assertEquals("پیام با موفقیت ارسال شد.", ShadowToast.getTextOfLatestToast());
        // After a successful send, the contact screen is no longer in the frame.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ContactUsFragment);
    }
}
