/*
 * Lists the students of one school while that school's service is running, and ends the service
 * when the driver confirms. The list request and the stop request both go through GetWebService,
 * which answers in onWebServiceResult with the request code it was given. A run-service count kept
 * in MySharedPreferences links this screen to LocationService: onResume starts the service when
 * the count is above 0 and the service is not running, and a successful stop reply lowers the
 * count, stopping the service when the count was 1. A successful stop also pops the back stack to
 * leave the screen.
 */
package com.pribelix.ticodriver.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.adapter.StudentServiceListAdapter;
import com.pribelix.ticodriver.interfaces.EndAnimationListener;
import com.pribelix.ticodriver.interfaces.ToolbarInterface;
import com.pribelix.ticodriver.interfaces.WebServiceCallback;
import com.pribelix.ticodriver.model.Student;
import com.pribelix.ticodriver.services.LocationService;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.webservices.GetWebService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentServiceListFragment extends Fragment implements EndAnimationListener, WebServiceCallback {

    /**
     * Request codes that onWebServiceResult gets back as type.
     */
    private static final int STUDENT_LIST = 1;
    private static final int STOP_SERVICE = 2;

    Button endServiceBtn;
    RecyclerView studentListRc;
    /**
     * Created here, so the callback reuses and clears this same list on each load.
     */
    ArrayList<Student> studentList = new ArrayList<>();
    StudentServiceListAdapter studentListAdapter;
    ToolbarInterface toolbarInterface;
    String title;
    MySharedPreferences myPref;
    int schoolId;

    private SwipeRefreshLayout swipeContainer;

    @Override
    public void onResume() {
        super.onResume();
        // Exceptions here are swallowed, so a failed check or start leaves the screen open without
        // tracking.
        try{
            // restart location tracking if services are still running
            if(myPref != null && myPref.getRunServiceCount() > 0){
                // Checking first avoids another startService call on a service that is already
                // running.
                if(!isMyServiceRunning(LocationService.class)){
                    Intent intent = new Intent(getActivity(), LocationService.class);
                    getActivity().startService(intent);
                }
            }
        }catch (Exception e){

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_student_service_list, container, false);

        // Runtime location permission applies only from API 23 on; the request is asynchronous, so
        // the screen goes on loading without waiting for the answer, and its result goes to the
        // activity under request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity()
                .checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        myPref = new MySharedPreferences(getActivity());
        if(getArguments() != null){
            title = getArguments().getString("schoolName");
            schoolId = getArguments().getInt("schoolId");
        }
        toolbarInterface = (ToolbarInterface) getActivity();
        toolbarInterface.setToolbarTitle("مدرسه " + title,true);
        endServiceBtn = (Button) rootView.findViewById(R.id.btnEndService);
        endServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopDialog();
            }
        });
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Posting runs this after the view is attached, so the spinner shows during the first
        // load.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        studentListRc = (RecyclerView) rootView.findViewById(R.id.rcStudentُService);
        studentListRc.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A pull repeats the list request, and its reply replaces the rows.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getServiceList();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        getServiceList();
        return rootView;
    }

    /**
     * Sends the same liststudent request as the plain student list, with the stored token and
     * account id and schoolId.
     */
    private void getServiceList() {
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("do","liststudent");
            jsonObject.put("usertype","driver");
            jsonObject.put("token",myPref.getToken());
            jsonObject.put("oid",myPref.getAccountId());
            jsonObject.put("id",schoolId);
            new GetWebService(getActivity(),this,STUDENT_LIST).getWebService(WebUrl.BASE_URL,jsonObject);
        }catch (Exception e){

        }
    }

    @Override
    public void onAnimationEnd() {
        endServiceBtn.setVisibility(View.VISIBLE);
        ObjectAnimator animatorScaleYLogin = ObjectAnimator.ofFloat(endServiceBtn, View.SCALE_Y,0,
                1.2f, 1).setDuration(500);
        ObjectAnimator animatorScaleXLogin = ObjectAnimator.ofFloat(endServiceBtn, View.SCALE_X,0,
                1.2f, 1).setDuration(500);
        animatorScaleXLogin.start();
        animatorScaleYLogin.start();
    }

    @Override
    public void onWebServiceResult(JSONObject object, int type) {
        try{
            switch(type){
                case STUDENT_LIST :
                    Log.d("getobject",object.toString());
                    // A missing or null msg counts as failure just as error above 0 does: the
                    // spinner stops, a toast is shown, and the old rows stay.
                    if(object.getInt("error") > 0 || object.isNull("msg")){
                        swipeContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeContainer.setRefreshing(false);
                            }
                        });
                        Toast.makeText(getActivity(),"خطایی رخ داده است.لطفا مجددا تلاش کنید." ,Toast.LENGTH_SHORT).show();
                    }
                    else{
                        if(studentList != null)
                            studentList.clear();
                        else studentList = new ArrayList<>();
                        // Each msg object becomes one Student in array order.
                        for(int i = 0 ; i < object.getJSONArray("msg").length() ; i++ ){
                            Student student = new Student(object.getJSONArray("msg").getJSONObject(i));
                            studentList.add(student);
                        }
                        // A new adapter is built on every load; unlike the plain list, it is not
                        // given schoolId.
                        studentListAdapter = new StudentServiceListAdapter(getActivity(),this,studentList);
                        studentListRc.setAdapter(studentListAdapter);
                        swipeContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeContainer.setRefreshing(false);
                            }
                        });
                    }
                    break;
                case STOP_SERVICE :
                    Log.d("getobject",object.toString());
                    // On a stop failure the screen stays open with the service still counted as
                    // running.
                    if(object.getInt("error") > 0 ){
                        swipeContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeContainer.setRefreshing(false);
                            }
                        });
                        Toast.makeText(getActivity(),"خطایی رخ داده است.لطفا مجددا تلاش کنید." ,Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // stop location tracking when the last running service ends
                        if(myPref.getRunServiceCount() == 1){
                            Intent intent = new Intent(getActivity(), LocationService.class);
                            getActivity().stopService(intent);
                        }
                        myPref.putRunServiceCount(myPref.getRunServiceCount() - 1);
                        // Popping the back stack leaves this screen once the server has accepted
                        // the stop.
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        fm.popBackStack();
                        swipeContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeContainer.setRefreshing(false);
                            }
                        });
                    }

                    break;
            }
        }catch (Exception e){
            // Any exception, including a missing error key, stops the spinner and shows the same
            // error toast.
            e.getStackTrace();
            swipeContainer.post(new Runnable() {
                @Override
                public void run() {
                    swipeContainer.setRefreshing(false);
                }
            });
            Toast.makeText(getActivity(),"خطایی رخ داده است.لطفا مجددا تلاش کنید." ,Toast.LENGTH_SHORT).show();
            e.getStackTrace();
        }
    }

    /**
     * Asks for confirmation. A yes sends a service request with status 0 and starts the spinner
     * until the reply comes in.
     */
    private void stopDialog(){

        final AlertDialog stopDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setTitle("اتمام سرویس دهی")
                .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        JSONObject json = new JSONObject();
                        // A JSONException is only printed, and the request is still sent with
                        // whatever fields were added before it.
                        try{
                            json.put("do","service");
                            json.put("usertype","driver");
                            json.put("token",myPref.getToken());
                            json.put("oid",myPref.getAccountId());
                            json.put("id",schoolId);
                            json.put("status",0);
                        }catch (JSONException e){
                            e.printStackTrace();

                        }
                        // The reply comes back to onWebServiceResult as STOP_SERVICE, which either
                        // pops the screen or shows an error.
                        new GetWebService(getActivity(),StudentServiceListFragment.this,STOP_SERVICE)
                                .getWebService(WebUrl.BASE_URL,json);
                        swipeContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeContainer.setRefreshing(true);
                            }
                        });
                    }
                })
                .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                })
                .create();
        // The buttons exist only once the dialog is shown, so they are restyled here; the window
        // scales from 0 to 1 over 400 ms, slowing as it ends.
        stopDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(stopDialog.getWindow().getDecorView(),
                        View.SCALE_X,0.0f,1.0f).setDuration(400);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(stopDialog.getWindow().getDecorView(),
                        View.SCALE_Y,0.0f,1.0f).setDuration(400);
                animatorX.setInterpolator(new DecelerateInterpolator());
                animatorY.setInterpolator(new DecelerateInterpolator());
                animatorX.start();
                animatorY.start();
                // Both buttons share one layout object with 5-pixel side margins.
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
        stopDialog.show();
    }

    /**
     * Matches the fully qualified class name against every running service the ActivityManager
     * reports; Integer.MAX_VALUE removes any limit on how many are listed. It returns false when
     * none match.
     */
    private  boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
