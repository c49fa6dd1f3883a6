/*
 * Shows the students of one school, whose name and id come from the fragment arguments, and lets
 * the driver send that school one of a fixed set of messages. Both the list load and the message
 * send go through GetWebService, which answers in onWebServiceResult with the request code given
 * to it, so one callback handles both replies. The swipe spinner is switched on when the view is
 * created and on each pull, and every branch of the list reply switches it off again. Sending
 * shows MainActivity's progress dialog, which the SEND_MESSAGE reply or the exception handler
 * dismisses, so the host must be a MainActivity that also implements ToolbarInterface.
 */
package com.pribelix.ticodriver.fragment;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.activity.MainActivity;
import com.pribelix.ticodriver.adapter.StudentListAdapter;
import com.pribelix.ticodriver.interfaces.EndAnimationListener;
import com.pribelix.ticodriver.interfaces.ToolbarInterface;
import com.pribelix.ticodriver.interfaces.WebServiceCallback;
import com.pribelix.ticodriver.model.Student;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.webservices.GetWebService;

import java.util.ArrayList;

import org.json.JSONObject;

public class StudentListFragment extends Fragment implements EndAnimationListener, WebServiceCallback {

    /**
     * Request codes handed to GetWebService and passed back as the type in onWebServiceResult,
     * telling the list reply apart from the send reply.
     */
    private static final int GET_STUDENT = 1;
    private static final int SEND_MESSAGE = 2;

    Button backBtn;
    RecyclerView studentListRc;
    ArrayList<Student> studentList;
    StudentListAdapter studentListAdapter;
    ToolbarInterface toolbarInterface;
    String title;
    MySharedPreferences myPref;
    AlertDialog sendDialog;
    int schoolId;
    /**
     * Index into the dialog's message list of the entry to send; sendMessageDialog resets it to 0
     * each time the dialog opens.
     */
    int messagePos = 0;
    private SwipeRefreshLayout swipeContainer;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_student_list, container, false);

        // Supplies the token and account id that both requests carry.
        myPref = new MySharedPreferences(getActivity());

        // Without arguments, title stays null and schoolId stays 0, and both requests are still
        // built from these values.
        if(getArguments() != null){
            title = getArguments().getString("schoolName");
            schoolId = getArguments().getInt("schoolId");
        }
        // The cast throws ClassCastException if the host activity does not implement
        // ToolbarInterface.
        toolbarInterface = (ToolbarInterface) getActivity();
        toolbarInterface.setToolbarTitle("مدرسه " + title,true);
        backBtn = (Button) rootView.findViewById(R.id.btnBackButton);
        // Despite the field name, this button opens the message dialog.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageDialog();
            }
        });
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Posting runs this after the view is attached, so the spinner can show while the first
        // load is running.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        studentListRc = (RecyclerView) rootView.findViewById(R.id.rcStudent);
        studentListRc.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A pull reissues the same list request, and its reply replaces the current rows.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getStudentList();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The first load; the spinner turned on above is turned off in onWebServiceResult.
        getStudentList();
        return rootView;
    }

    /**
     * Builds the list request from the stored token and account id plus schoolId, with do set to
     * liststudent.
     */
    private void getStudentList() {
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("do","liststudent");
            jsonObject.put("usertype","driver");
            jsonObject.put("token",myPref.getToken());
            jsonObject.put("oid",myPref.getAccountId());
            jsonObject.put("id",schoolId);
            // Passing this with GET_STUDENT routes the reply to onWebServiceResult with type 1.
            new GetWebService(getActivity(),this,GET_STUDENT).getWebService(WebUrl.BASE_URL,jsonObject);
        }catch (Exception e){

        }
    }

    /**
     * Reveals the button by scaling both axes from 0 up to 1.2 and back to 1 over 500 ms, which
     * gives a short overshoot.
     */
    @Override
    public void onAnimationEnd() {
        backBtn.setVisibility(View.VISIBLE);
        ObjectAnimator animatorScaleYLogin = ObjectAnimator.ofFloat(backBtn, View.SCALE_Y,0,
                1.2f, 1).setDuration(500);
        ObjectAnimator animatorScaleXLogin = ObjectAnimator.ofFloat(backBtn, View.SCALE_X,0,
                1.2f, 1).setDuration(500);
        animatorScaleXLogin.start();
        animatorScaleYLogin.start();
    }

    @Override
    public void onWebServiceResult(JSONObject object, int type) {
        try{
            switch(type){
                case GET_STUDENT :
                    Log.d("getobject",object.toString());
                    // isNull is true both when msg is absent and when it is JSON null. Either
                    // case, or error above 0, shows a toast and stops the spinner, and the rows
                    // already shown stay as they are.
                    if(object.getInt("error") > 0 || object.isNull("msg")){
                        Toast.makeText(getActivity(),"خطایی رخ داده است.لطفا مجددا تلاش کنید." ,Toast.LENGTH_SHORT).show();
                        swipeContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeContainer.setRefreshing(false);
                            }
                        });
                    }
                    else{
                        // Clearing the existing list keeps a repeated refresh from adding the same
                        // students twice.
                        if(studentList != null)
                            studentList.clear();
                        else studentList = new ArrayList<>();
                        // Each object in the msg array becomes one Student in order; for example,
                        // an array of 3 objects yields 3 rows.
                        for(int i = 0 ; i < object.getJSONArray("msg").length() ; i++ ){
                            Student s = new Student(object.getJSONArray("msg").getJSONObject(i));
                            studentList.add(s);
                        }
                        // A new adapter is built on every successful load, rather than refreshing
                        // the old one, and it is given this fragment and schoolId.
                        studentListAdapter = new StudentListAdapter(getActivity(),this,studentList,schoolId);
                        studentListRc.setAdapter(studentListAdapter);
                        swipeContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeContainer.setRefreshing(false);
                            }
                        });
                    }
                    break;
                // The progress dialog is dismissed whatever the error value is; only error 0 also
                // shows the success toast.
                case SEND_MESSAGE :
                    if(object.getInt("error") == 0){
                        Toast.makeText(getActivity() ,"پیام با موفقیت ارسال شد.", Toast.LENGTH_SHORT).show();
                        ((MainActivity)getActivity()).dismissProgressDialog();
                    }
                    else{
                        ((MainActivity)getActivity()).dismissProgressDialog();
                    }
                    break;
            }
        }catch (Exception e){
            // Any exception, such as a missing error key, still dismisses the progress dialog and
            // stops the spinner, so neither is left showing.
            Log.d("errrrror",e.getMessage());
            ((MainActivity)getActivity()).dismissProgressDialog();
            swipeContainer.post(new Runnable() {
                @Override
                public void run() {
                    swipeContainer.setRefreshing(false);
                }
            });

        }
    }

    /**
     * Builds, animates and shows the single-choice dialog; the positive button sends the chosen
     * entry to the server.
     */
    private void sendMessageDialog(){
        // The dialog opens with the first message checked, so that is the one sent unless another is picked
        messagePos = 0;
        // Order matters, because the positive button treats index 5 as special and sends the text
        // of every other index.
        final ArrayList<String> items = new ArrayList<>() ;
        items.add("متاسفانه امروز نمی آیم.");
        items.add("امروز با کمی تاخیر میرسم.");
        items.add("راننده دیگری امروز جایگزین من می شود.");
        items.add("در مسیر، نقص فنی برای خودرو پیش آمده است.");
        items.add("لطفا با من تماس بگیرید.");
        items.add("لغو پیام قبلی");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.send_message_item, items);

        // The checked index 0 given to setSingleChoiceItems matches the reset value of messagePos,
        // so the highlighted row and the row that is sent agree.
        sendDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setTitle("ارسال پیام")
                .setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Choosing a row only records its index; nothing is sent until the
                        // positive button is pressed.
                        messagePos = which;
                    }
                })
                .setPositiveButton("ارسال", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try{
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("do","sendmsg");
                            jsonObject.put("usertype","driver");
                            jsonObject.put("token",myPref.getToken());
                            jsonObject.put("oid",myPref.getAccountId());
                            jsonObject.put("id",schoolId);
                            // the last item withdraws the previous message
                            if(messagePos == 5)
                                jsonObject.put("text","delete");
                            else jsonObject.put("text",items.get(messagePos));
                            // The request uses the same identity fields as the list request and
                            // comes back as SEND_MESSAGE; the progress dialog shown next is closed
                            // in that reply.
                            new GetWebService(getActivity(),StudentListFragment.this,SEND_MESSAGE).getWebService(WebUrl.BASE_URL,jsonObject);
                            ((MainActivity)getActivity()).showProgressDialog();
                        }catch (Exception e){

                        }
                    }
                })
                .setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create();
        // getButton returns the buttons only once the dialog is shown, so the buttons are restyled
        // here instead of after create().
        sendDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The dialog window grows from nothing to full size over 400 ms, slowing as it
                // ends.
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(sendDialog.getWindow().getDecorView(),
                        View.SCALE_X,0.0f,1.0f).setDuration(400);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(sendDialog.getWindow().getDecorView(),
                        View.SCALE_Y,0.0f,1.0f).setDuration(400);
                animatorX.setInterpolator(new DecelerateInterpolator());
                animatorY.setInterpolator(new DecelerateInterpolator());
                animatorX.start();
                animatorY.start();
                // One layout object with 5-pixel side margins is shared by both buttons.
                LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5,0,5,0);
                Button positiveButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setLayoutParams(params);
                positiveButton.setBackgroundResource(R.drawable.student_insert_box);
                positiveButton.setTextColor(Color.WHITE);
                Button negativeButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setBackgroundResource(R.drawable.student_insert_box);
                negativeButton.setLayoutParams(params);
                negativeButton.setTextColor(Color.WHITE);
            }
        });
        sendDialog.show();
    }



}
