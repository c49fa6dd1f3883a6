/*
 * Displays a list of students in a RecyclerView and lets the user read each student's pending
 * messages from a web service. Each row shows the student's name and a background chosen by sex,
 * and a pulsing notification button when the student has messages. Tapping a row whose message
 * flag is 1 sends a "getmsg" request. The reply lists the messages in a dialog, and showing that
 * dialog sends a "readmsg" request that clears the flag when it succeeds. Both requests report
 * back through onWebServiceResult, and readMessagePos ties them to the same student. The context
 * is cast to MainActivity for its progress dialog.
 */
package com.pribelix.ticodriver.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.activity.MainActivity;
import com.pribelix.ticodriver.interfaces.EndAnimationListener;
import com.pribelix.ticodriver.interfaces.WebServiceCallback;
import com.pribelix.ticodriver.model.Student;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.utilities.Utils;
import com.pribelix.ticodriver.webservices.GetWebService;

import java.util.ArrayList;

import org.json.JSONObject;

public class StudentListAdapter extends RecyclerView.Adapter<StudentListAdapter.ViewHolder> implements WebServiceCallback {
    int schoolId;
    Context context;
    /**
     * The constructor replaces this list with the caller's own list object, so set_msg(0) below
     * changes the student objects the caller also holds.
     */
    ArrayList<Student> studentList = new ArrayList<Student>();
    /**
     * Holds only the most recently inflated row; binding uses each holder's own view instead.
     */
    View itemView;
    EndAnimationListener animationListener;
    /**
     * Highest position that has already slid in; starting at -1 lets position 0 animate.
     */
    int lastPosition = -1;
    MySharedPreferences myPref;
    /**
     * Ensures the animation listener is told only once, after the first row animation ends.
     */
    private boolean firstLoad = true;
    /**
     * Request codes handed to GetWebService and returned as the type argument of
     * onWebServiceResult.
     */
    private static final int GET_MESSAGE = 0;
    private static final int READ_MESSAGE = 1;
    // position of the student whose messages are currently shown
    int readMessagePos = 0;
    /**
     * Reused across replies: cleared on each new message fetch rather than reallocated.
     */
    ArrayList<String> mList;

    /**
     * The context must be a MainActivity, because the click handler, the dialog and the result
     * handler cast it to call the progress dialog methods.
     */
    public StudentListAdapter(Context context, EndAnimationListener animationListener, ArrayList<Student> studentList, int schoolId) {
        this.context = context;
        this.studentList = studentList;
        this.animationListener = animationListener;
        myPref = new MySharedPreferences(context);
        this.schoolId = schoolId;

    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the default, so every row uses the one student_list_item layout.
        return super.getItemViewType(position);
    }

    @Override
    public StudentListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        itemView = LayoutInflater.from(context).inflate(R.layout.student_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(StudentListAdapter.ViewHolder holder, final int position) {
        TextView studentNameTv = holder.studentNameTv;
        View itemView = holder.itemView;
        final ImageButton notificationBtn = holder.notificationBtn;
        LinearLayout mainLayout = holder.mainLayout;

        // A sex value of 0 picks student_code_box, and any other value picks the girl variant.
        if (studentList.get(position).get_sex() == 0) {
            mainLayout.setBackgroundResource(R.drawable.student_code_box);
        } else {
            mainLayout.setBackgroundResource(R.drawable.student_code_box_girl);
        }

        // Scales the button 1 to 0.5 to 1 on both axes every second; with 50 repeats it plays 51
        // times, about 51 seconds, then stops.
        ObjectAnimator animatorNoti = ObjectAnimator.ofFloat(notificationBtn, "scaleX", 1f, 0.5f, 1f);
        animatorNoti.setRepeatCount(50);
        animatorNoti.setDuration(1000);
        ObjectAnimator animatorNotiY = ObjectAnimator.ofFloat(notificationBtn, "scaleY", 1f, 0.5f, 1f);
        animatorNotiY.setRepeatCount(50);
        animatorNotiY.setDuration(1000);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorNoti, animatorNotiY);


        // Any nonzero flag shows and pulses the button, but the click handler below reacts only to
        // exactly 1.
        if (studentList.get(position).get_msg() == 0) {
            notificationBtn.setVisibility(View.GONE);
        } else {
            notificationBtn.setVisibility(View.VISIBLE);
            animatorSet.start();
        }

        studentNameTv.setText(studentList.get(position).get_fName() + " " + studentList.get(position).get_lName());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // readMessagePos is set before the request, so the later dialog's "readmsg" call
                // targets this same student.
                if (studentList.get(position).get_msg() == 1) {
                    try {
                        readMessagePos = position;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("do", "getmsg");
                        jsonObject.put("usertype", "driver");
                        jsonObject.put("token", myPref.getToken());
                        jsonObject.put("oid", myPref.getAccountId());
                        jsonObject.put("id", studentList.get(position).get_studentId());
                        // This adapter is the callback, so the reply arrives in onWebServiceResult
                        // tagged GET_MESSAGE.
                        GetWebService getWebService = new GetWebService(context, StudentListAdapter.this, GET_MESSAGE);
                        getWebService.getWebService(WebUrl.BASE_URL, jsonObject);
                        ((MainActivity) context).showProgressDialog();

                    } catch (Exception ex) {

                    }
                }
            }
        });

        // Only rows beyond the furthest one seen slide in. For example, after rows 0 to 5 are
        // bound, lastPosition is 5, and rebinding row 3 when scrolling back skips the animation.
        if (position > lastPosition) {
            itemAnimation(itemView, position);
            lastPosition = position;
        }


    }

    @Override
    public int getItemCount() {
        return studentList.size();
    }


    /**
     * Looks up the row's child views once so binding can reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView studentNameTv;
        View itemView;
        ImageButton notificationBtn;
        LinearLayout mainLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            studentNameTv = (TextView) itemView.findViewById(R.id.tvStudentName);
            notificationBtn = (ImageButton) itemView.findViewById(R.id.btnNotification);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
        }
    }

    private void itemAnimation(View item, final int pos) {
        ObjectAnimator animator;
        // Even positions slide in from the left, starting at minus the screen width. Odd positions
        // come from the right. Both end at 0 over 700 ms. For example, position 3 starts one
        // screen width to the right.
        if (pos % 2 == 0) {
            animator = ObjectAnimator.ofFloat(item, View.TRANSLATION_X,
                    -Utils.getScreenWidth(context), 0);
        } else {
            animator = ObjectAnimator.ofFloat(item, View.TRANSLATION_X,
                    Utils.getScreenWidth(context), 0);
        }
        animator.setDuration(700);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        // The listener is added after start(), but the end event comes on a later frame, so it is
        // still received.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Fires for whichever row animation finishes first, then never again for this
                // adapter.
                if (firstLoad) {
                    animationListener.onAnimationEnd();
                    firstLoad = false;
                    Log.d("enddddddddd", "end");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Lists the messages as single-choice items with the first checked; picking one does nothing,
     * and the negative button only dismisses the dialog.
     */
    private void showMessageDialog(ArrayList<String> items) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.get_message_item, items);
        final AlertDialog messageDialog = new AlertDialog.Builder(context, R.style.MyDialogTheme).setTitle("پیام ها").setSingleChoiceItems(adapter, 0,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                }

        ).setNegativeButton("بستن", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).create();


        // The message is marked read as soon as the dialog appears, not when it is closed.
        messageDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("do", "readmsg");
                    jsonObject.put("usertype", "driver");
                    jsonObject.put("token", myPref.getToken());
                    jsonObject.put("oid", myPref.getAccountId());
                    jsonObject.put("id", studentList.get(readMessagePos).get_studentId());
                    GetWebService getWebService = new GetWebService(context, StudentListAdapter.this, READ_MESSAGE);
                    getWebService.getWebService(WebUrl.BASE_URL, jsonObject);
                    ((MainActivity) context).showProgressDialog();

                } catch (Exception ex) {

                }


                // Grows the dialog window from zero to full size on both axes over 400 ms, slowing
                // at the end.
                ObjectAnimator scaleDown = ObjectAnimator.ofFloat(messageDialog.getWindow().getDecorView(), "scaleX", 0f, 1f).setDuration(400);
                ObjectAnimator scaleDown1 = ObjectAnimator.ofFloat(messageDialog.getWindow().getDecorView(), "scaleY", 0f, 1f).setDuration(400);

                scaleDown.setInterpolator(new DecelerateInterpolator());
                scaleDown1.setInterpolator(new DecelerateInterpolator());

                scaleDown.start();
                scaleDown1.start();

                final LinearLayout.LayoutParams negativeButtonLL = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                // setMargins takes pixels, so these are 5 raw pixels left and right.
                negativeButtonLL.setMargins(5, 0, 5, 0);

                // getButton returns null until the dialog has been shown, so the button is styled
                // here in onShow rather than before show().
                Button nbutton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setBackgroundResource(R.drawable.student_insert_box);
                nbutton.setLayoutParams(negativeButtonLL);
                nbutton.setTextColor(Color.WHITE);

            }
        });

        messageDialog.show();


    }

    @Override
    public void onWebServiceResult(JSONObject result, int type) {

        // The type is the request code given when the GetWebService was created.
        switch (type) {
            case GET_MESSAGE:
                try {
                    if (mList != null) {
                        mList.clear();
                    } else {
                        mList = new ArrayList<String>();
                    }
                    // Each element of the "msg" array adds its "message" string; a missing key
                    // throws into the catch, which only dismisses the progress dialog.
                    for (int i = 0; i < result.getJSONArray("msg").length(); i++) {
                        mList.add(result.getJSONArray("msg").getJSONObject(i).getString("message"));
                    }
                    // An empty array shows a short toast instead of an empty dialog.
                    if (mList.size() > 0) {
                        showMessageDialog(mList);
                    } else {
                        Toast.makeText(context, "پیامی موجود نمی باشد.", Toast.LENGTH_SHORT).show();
                    }
                    ((MainActivity) context).dismissProgressDialog();
                } catch (Exception ex) {
                    ((MainActivity) context).dismissProgressDialog();
                }
                break;
            case READ_MESSAGE:
                try {
                    // Only an error code of 0 clears the flag; notifyDataSetChanged then rebinds
                    // the rows so the notification button hides. The progress dialog is dismissed
                    // whether or not this succeeds.
                    if (result.getInt("error") == 0) {
                        studentList.get(readMessagePos).set_msg(0);
                        notifyDataSetChanged();
                    }
                    ((MainActivity) context).dismissProgressDialog();
                } catch (Exception ex) {
                    ((MainActivity) context).dismissProgressDialog();
                }
                break;
        }

    }
}
