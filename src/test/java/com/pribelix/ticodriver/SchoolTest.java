/*
 * Exercises the main school list: listing and refreshing the driver's schools, adding a student by
 * typed or scanned code, the one-time hint over the add button, opening a school's students, and
 * the branches of the start-service button. It also holds static helpers that RideTest imports.
 * list and row reach a RecyclerView inside the current screen, and locationOn sets the GPS and
 * network providers together. Each test signs in, joins schools through the stub, and starts
 * MainActivity with main, which waits for the first listschool answer.
 */
package com.pribelix.ticodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pribelix.ticodriver.activity.MainActivity;
import com.pribelix.ticodriver.activity.QrCodeActivity;
import com.pribelix.ticodriver.fragment.StudentListFragment;
import com.pribelix.ticodriver.fragment.StudentServiceListFragment;
import com.pribelix.ticodriver.services.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apistub.ApiServer;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class SchoolTest extends AppTest {

    private MainActivity main() throws Exception {
        MainActivity main = start(MainActivity.class);
        awaitAnswer("listschool", 1);
        return main;
    }

    static RecyclerView.Adapter<?> list(MainActivity main, int id) {
        // Returns the adapter of a list found in screen(main), so item counts reflect the data
        // even for rows that are not laid out.
        return ((RecyclerView) screen(main).findViewById(id)).getAdapter();
    }

    static View row(MainActivity main, int id, int position) {
        // Looks rows up by adapter position. findViewHolderForAdapterPosition gives null for a row
        // that is not bound, so callers must ask only for rows on screen.
        return ((RecyclerView) screen(main).findViewById(id)).findViewHolderForAdapterPosition(position).itemView;
    }

    static void locationOn(boolean on) {
        // Sets the GPS and network providers to the same state. RideTest and startServiceBranches
        // use it to have location-dependent actions refused or accepted.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    private Dialog codeDialog(MainActivity main, String code) {
        // Opens the add dialog from the screen's add button and types the code. The caller chooses
        // which dialog button to press.
        screen(main).findViewById(R.id.addBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etStudentCode)).setText(code);
        return dialog;
    }

    @Test
    public void listsTheDriversSchoolsAndRefreshes() throws Exception {
        ApiServer.Account a = signedIn();
        server.join(a, "F1001");
        server.join(a, "S3001");
        MainActivity main = main();
        assertEquals(2, list(main, R.id.rcSchool).getItemCount());
        View first = row(main, R.id.rcSchool, 0);
        assertEquals("مدرسه فردوسی", ((Button) first.findViewById(R.id.btnSchoolName)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.btnNotification).getVisibility());
        assertEquals(View.GONE, row(main, R.id.rcSchool, 1).findViewById(R.id.btnNotification).getVisibility());
        assertEquals(View.GONE, screen(main).findViewById(R.id.noResult).getVisibility());
        // A school joined after the first load appears only after a pull-to-refresh, which sends
        // the second listschool.
        server.join(a, "H2001");
        refresh(screen(main));
        awaitAnswer("listschool", 2);
        assertEquals(3, list(main, R.id.rcSchool).getItemCount());
    }

    @Test
    public void noSchoolShowsNoResult() throws Exception {
        signedIn();
        MainActivity main = main();
        assertEquals(View.VISIBLE, screen(main).findViewById(R.id.noResult).getVisibility());
        assertEquals("موردی یافت نشد", ((TextView) screen(main).findViewById(R.id.noResult)).getText().toString());
    }

    @Test
    public void addingAStudentByCodeReloadsTheList() throws Exception {
        ApiServer.Account a = signedIn();
        MainActivity main = main();
        // Code S3001 links student 14 to this driver in the stub and triggers a list reload, seen
        // as the second listschool answer. After the reload the one school is listed.
        codeDialog(main, "S3001").findViewById(R.id.btnInsertQr).performClick();
        awaitAnswer("listschool", 2);
        assertEquals(a.oid, server.students.get("14").driver);
        assertEquals("دانش آموز به درستی اضافه گردید.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(main, R.id.rcSchool).getItemCount());
    }

    @Test
    public void shortAndUnknownCodesAreRefused() throws Exception {
        signedIn();
        MainActivity main = main();
        // The short code is refused in the app without a matchcode request. The well-formed
        // unknown code does reach matchcode and is refused from its answer, with no reload, so
        // listschool stays at 1.
        codeDialog(main, "S30").findViewById(R.id.btnInsertQr).performClick();
        assertEquals("لطفا کد مورد نظر را وارد کنید.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("matchcode"));
        codeDialog(main, "X9999").findViewById(R.id.btnInsertQr).performClick();
        awaitAnswer("matchcode", 1);
        assertEquals("کد شما نامعتبر است.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.count("listschool"));
    }

    private static MaterialShowcaseView showcase(Activity activity) {
        // Searches only the direct children of the window's decor view and returns null when no
        // hint view is there.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                return (MaterialShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void hintIsShownOnceAndClosesOnATouchOnItsTarget() throws Exception {
        signedIn();
        MainActivity main = main();
        // The hint is absent at 1 s and present at 2 s, so it appears after a delay that falls
        // between the two.
        advance(1000);
        assertNull(showcase(main));
        advance(1000);
        MaterialShowcaseView hint = showcase(main);
        assertNotNull(hint);
        View add = screen(main).findViewById(R.id.addBtn);
        int[] at = new int[2];
        add.getLocationOnScreen(at);
        // A down and an up just inside the add button's top-left corner, in screen coordinates,
        // close the hint.
        hint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        hint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        assertNull(showcase(main));
        // A new MainActivity shows no hint even after 3 s, so the shown state outlives the first
        // activity.
        MainActivity again = main();
        advance(3000);
        assertNull(showcase(again));
    }

    @Test
    public void scannedCodeLandsInTheCodeField() throws Exception {
        signedIn();
        MainActivity main = main();
        // The code field starts empty, so only the scan can fill it.
        Dialog dialog = codeDialog(main, "");
        dialog.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QrCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan intent is replayed into a real QrCodeActivity. The wait covers the scanner
        // opening its camera, read through the private mCamera field, and adding its preview
        // child.
        final QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, scan.intent).setup().get();
        final ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> ReflectionHelpers.getField(scanner, "mCamera") != null && scanner.getChildCount() > 0);
        advance(100);
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A synthetic frame sized to the camera's preview goes straight into the preview callback.
        // The activity then finishes with RESULT_OK, and its result intent is handed back to main,
        // which writes the text into the dialog's code field.
        scanner.onPreviewFrame(frame("H2001", size.width, size.height), camera);
        await(qr::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(qr).getResultIntent());
        assertEquals("H2001", ((EditText) dialog.findViewById(R.id.etStudentCode)).getText().toString());
    }

    /** A camera preview frame (NV21) that shows the QR code of the text in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is drawn with half the shorter side, centred. NV21 holds a full-size luminance
        // plane followed by a half-size interleaved chroma plane, hence width * height * 3 / 2
        // bytes. Filling every byte with 255 makes the luminance white, and only the luminance
        // bytes of dark modules are set to 0. For a 640x480 preview: side 240, buffer 460800
        // bytes, left 200, top 120.
        int side = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] data = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(data, (byte) 255);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    data[(top + y) * width + left + x] = 0;
                }
            }
        }
        return data;
    }

    @Test
    public void schoolNameOpensItsStudents() throws Exception {
        ApiServer.Account a = signedIn();
        server.join(a, "H2001");
        MainActivity main = main();
        // The school name opens StudentListFragment with that school's id and name as arguments.
        // The 100 ms advance lets the fragment transaction run.
        row(main, R.id.rcSchool, 0).findViewById(R.id.btnSchoolName).performClick();
        advance(100);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof StudentListFragment);
        assertEquals(2, shown.getArguments().getInt("schoolId"));
        assertEquals("حافظ", shown.getArguments().getString("schoolName"));
    }

    @Test
    public void startServiceBranches() throws Exception {
        ApiServer.Account a = signedIn();
        server.join(a, "F1001");
        server.join(a, "H2001");
        // School 2 is marked running for this account before the list loads, so loading alone
        // counts one running service and starts LocationService.
        server.schools.get(2).service.put(a.oid, 1);
        locationOn(false);
        MainActivity main = main();
        // The adapter counts the running service and starts LocationService for it
        assertEquals(1, prefs.getRunServiceCount());
        assertEquals(LocationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        // With location off, start service is refused with a toast and a dialog, and no service
        // request is sent.
        row(main, R.id.rcSchool, 0).findViewById(R.id.btnStartService).performClick();
        assertEquals("لطفا مکان یاب گوشی خود را فعال کنید.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, server.count("service"));
        locationOn(true);
        // With location on, starting school 1 sends service and marks it running in the stub. The
        // count rises to 2 and its StudentServiceListFragment opens.
        row(main, R.id.rcSchool, 0).findViewById(R.id.btnStartService).performClick();
        awaitAnswer("service", 1);
        assertEquals(Integer.valueOf(1), server.schools.get(1).service.get(a.oid));
        assertEquals(2, prefs.getRunServiceCount());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof StudentServiceListFragment);
        assertEquals(1, shown.getArguments().getInt("schoolId"));
        main.getSupportFragmentManager().popBackStack();
        awaitAnswer("listschool", 2);
        // The already running school 2 opens its service list directly, and the service count
        // stays at 1.
        row(main, R.id.rcSchool, 1).findViewById(R.id.btnStartService).performClick();
        advance(100);
        shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertEquals(2, shown.getArguments().getInt("schoolId"));
        assertEquals(1, server.count("service"));
    }
}
