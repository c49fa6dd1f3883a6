/*
 * Checks the student list a driver reaches from the school list: a parent's unread message is
 * shown, opened and marked read, and preset messages to a school are sent and withdrawn.
 * students() builds the shared start: a signed-in driver who joins two students by code, then
 * opens the first school's student list. Each test acts through dialogs and asserts both the
 * screen and the data the server keeps.
 */
package com.pribelix.ticodriver;

import static com.pribelix.ticodriver.SchoolTest.list;
import static com.pribelix.ticodriver.SchoolTest.row;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelix.ticodriver.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import apistub.ApiServer;

public class StudentTest extends AppTest {
    private ApiServer.Account account;

    private MainActivity students() throws Exception {
        account = signedIn();
        // F1001 and F1002 are the codes of the two seeded students of school 1, so the school list
        // has that one row and the student list holds both, only the first with an unread message.
        server.join(account, "F1001");
        server.join(account, "F1002");
        MainActivity main = start(MainActivity.class);
        awaitAnswer("listschool", 1);
        row(main, R.id.rcSchool, 0).findViewById(R.id.btnSchoolName).performClick();
        awaitAnswer("liststudent", 1);
        return main;
    }

    @Test
    public void studentWithMessagesOpensThemAndMarksThemRead() throws Exception {
        MainActivity main = students();
        assertEquals(2, list(main, R.id.rcStudent).getItemCount());
        View ali = row(main, R.id.rcStudent, 0);
        assertEquals("علی رضایی", ((TextView) ali.findViewById(R.id.tvStudentName)).getText().toString());
        assertEquals(View.VISIBLE, ali.findViewById(R.id.btnNotification).getVisibility());
        assertEquals(View.GONE, row(main, R.id.rcStudent, 1).findViewById(R.id.btnNotification).getVisibility());
        ali.performClick();
        awaitAnswer("readmsg", 1);
        // Clicking the row sends getmsg and readmsg for student 11; readmsg sets the read flag
        // that the last assertion checks on the server.
        assertEquals("11", server.last("getmsg").getString("id"));
        AlertDialog messages = null;
        // More than one dialog may be shown, so the message list is taken as the last shown
        // AlertDialog that has a list view.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && ((AlertDialog) shown).getListView() != null) {
                messages = (AlertDialog) shown;
            }
        }
        assertEquals("فردا علی به مدرسه نمی آید.", messages.getListView().getAdapter().getItem(0));
        advance(100);
        assertEquals(View.GONE, row(main, R.id.rcStudent, 0).findViewById(R.id.btnNotification).getVisibility());
        // A later rebind, laid out at once, does not slide the row in again
        RecyclerView rc = (RecyclerView) screen(main).findViewById(R.id.rcStudent);
        // An exact measure and layout at the current size rebinds the row at once without waiting
        // for a frame, so translationX tells whether the slide-in started again.
        rc.getAdapter().notifyDataSetChanged();
        rc.measure(View.MeasureSpec.makeMeasureSpec(rc.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rc.getHeight(), View.MeasureSpec.EXACTLY));
        rc.layout(rc.getLeft(), rc.getTop(), rc.getRight(), rc.getBottom());
        assertEquals(0f, row(main, R.id.rcStudent, 0).getTranslationX(), 0f);
        assertEquals("1", server.students.get("11").messages.get(0)[3]);
    }

    /**
     * The send button must be visible on the student list; the dialog it opens is taken as the
     * latest shown.
     */
    private AlertDialog messageDialog(MainActivity main) {
        View send = screen(main).findViewById(R.id.btnBackButton);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void presetMessageIsSentAndTheLastChoiceWithdrawsIt() throws Exception {
        MainActivity main = students();
        AlertDialog dialog = messageDialog(main);
        ListView choices = dialog.getListView();
        // Position 1 picks the second preset; once confirmed, the text is stored under the
        // driver's oid in school 1's list.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitAnswer("sendmsg", 1);
        assertEquals(Collections.singletonList("امروز با کمی تاخیر میرسم."), server.schools.get(1).messages.get(account.oid));
        dialog = messageDialog(main);
        // Confirming with no pick sends the dialog's default choice, which the next assertion
        // expects as the second stored text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitAnswer("sendmsg", 2);
        assertEquals(Arrays.asList("امروز با کمی تاخیر میرسم.", "متاسفانه امروز نمی آیم."), server.schools.get(1).messages.get(account.oid));
        dialog = messageDialog(main);
        choices = dialog.getListView();
        // Position 5 is the last choice and sends "delete", so the server drops only the newest
        // stored text and keeps the first.
        choices.performItemClick(choices.getChildAt(5), 5, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitAnswer("sendmsg", 3);
        assertEquals("delete", server.last("sendmsg").getString("text"));
        assertEquals(Collections.singletonList("امروز با کمی تاخیر میرسم."), server.schools.get(1).messages.get(account.oid));
    }
}
