/*
 * Lists the driver's schools and lets the driver link a student by code. getSchool sends a
 * listschool request tagged GET_SCHOOL on create and on each swipe. The add button opens a dialog
 * whose code, typed in or filled from QrCodeActivity via onActivityResult, is sent as a matchcode
 * request tagged INSERT_QRCODE. onWebServiceResult switches on that tag: a successful match closes
 * the dialog and reloads the list, and a list reply rebuilds the adapter from the msg array. The
 * dialog, its EditText and the list are fields shared by these callbacks.
 */
package com.pribelix.ticodriver.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.activity.QrCodeActivity;
import com.pribelix.ticodriver.adapter.SchoolListAdapter;
import com.pribelix.ticodriver.interfaces.ToolbarInterface;
import com.pribelix.ticodriver.interfaces.WebServiceCallback;
import com.pribelix.ticodriver.model.School;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.webservices.GetWebService;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class SchoolListFragment extends Fragment implements WebServiceCallback {
    /**
     * Static flag shared by every instance, true from onResume until onStop.
     */
    public static boolean isResume = false;
    RecyclerView schoolListRc;
    SchoolListAdapter schoolListAdapter;
    ArrayList<School> schoolList;
    ImageButton addBtn;
    ToolbarInterface toolbarInterface;
    MySharedPreferences myPref;
    EditText qrCodeEt;
    String qrCode;
    Dialog dialog;
    /**
     * INSERT_QRCODE and GET_SCHOOL tag the two request kinds; onWebServiceResult switches on these
     * same constants through whichWebService.
     */
    final private int INSERT_QRCODE = 1;
    final private int GET_SCHOOL = 2;
    private SwipeRefreshLayout swipeContainer;
    TextView noResult;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school_list, container, false);
        myPref = new MySharedPreferences(getActivity());
        toolbarInterface = (ToolbarInterface) getActivity();
        toolbarInterface.setToolbarTitle("لیست مدارس", true);

        // checkSelfPermission exists only from Android M on, so the version test comes first and
        // short-circuits on older devices, where the permission is granted at install time.
        // Request code 1 is the one matched in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Posted so the spinner is turned on through the view's message queue; each reply branch
        // turns it off the same way.
        swipeContainer.post(new Runnable() {
            @Override public void run() {
                swipeContainer.setRefreshing(true);
            }
        });


        schoolListRc = (RecyclerView) rootView.findViewById(R.id.rcSchool);
        schoolListRc.setLayoutManager(new LinearLayoutManager(getActivity()));

        noResult = (TextView) rootView.findViewById(R.id.noResult);
        addBtn = (ImageButton) rootView.findViewById(R.id.addBtn);
        // Shows a one-time overlay on the add button after a 2000 ms delay; touching the button
        // also dismisses it.
        new MaterialShowcaseView.Builder(getActivity())
                .setTarget(addBtn)
                .setDismissText("متوجه شدم")
                .setDismissOnTargetTouch(true)
                .setContentText("جهت ارتباط با والدین و ثبت دانش آموز بر روی این گزینه کلیک کنید.")
                .setDelay(2000)
                .singleUse("1455") // provide a unique ID used to ensure it is only shown once
                .show();

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertCodeDialog();
            }
        });
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSchool();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        getSchool();
        return rootView;
    }

    /**
     * Each call builds a new Dialog and overwrites the dialog and qrCodeEt fields, so later
     * callbacks act on the most recently opened dialog.
     */
    private void insertCodeDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_insert_code);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        qrCodeEt = (EditText) dialog.findViewById(R.id.etStudentCode);
        qrCode = qrCodeEt.getText().toString();

        Button insertQr = (Button) dialog.findViewById(R.id.btnInsertQr);
        insertQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // At least four characters are required: abc shows the prompt and returns with
                    // the dialog still open for correction, while abcd sends the request.
                    if (qrCodeEt.getText().length() > 3) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("do", "matchcode");
                        jsonObject.put("usertype", "driver");
                        jsonObject.put("token", myPref.getToken());
                        jsonObject.put("oid", myPref.getAccountId());
                        jsonObject.put("code", qrCodeEt.getText().toString());
                        new GetWebService(getActivity(), SchoolListFragment.this, INSERT_QRCODE).getWebService(WebUrl.BASE_URL, jsonObject);
                        // Starts the spinner while the match request runs; the INSERT_QRCODE
                        // branch of onWebServiceResult stops it.
                        swipeContainer.post(new Runnable() {
                            @Override public void run() {
                                swipeContainer.setRefreshing(true);
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), "لطفا کد مورد نظر را وارد کنید.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception ex) {

                }
                // Reached after the request is sent and also after an exception inside the try, so
                // the dialog closes in both cases; only the too-short branch returns before this
                // line.
                dialog.dismiss();
            }
        });

        ImageButton qrCodeBtn = (ImageButton) dialog.findViewById(R.id.btnCamera);
        qrCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), QrCodeActivity.class);
                // Request code 111 ties this launch to the check in onActivityResult; the dialog
                // stays open meanwhile, so the scanned value lands in its field.
                startActivityForResult(intent, 111);
            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 111 is used; the result extra is copied into the code
        // field of the current dialog, and the user still taps insert to send it.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                qrCodeEt.setText(result);
            }
        }
    }

    @Override
    public void onWebServiceResult(JSONObject object, int whichWebService) {
        try {
            Log.d("getobject", object.toString());
            // Any whichWebService other than the two tags matches no case, so that reply is
            // ignored and the spinner is left as it is.
            switch (whichWebService) {
                case INSERT_QRCODE:
                    int errorId = object.getInt("error");
                    // An error of zero or less is success; a positive value means the code was
                    // rejected, and a missing error field lands in the catch.
                    if (errorId <= 0) {
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        // Reloads the list so the newly linked student's school appears; getSchool
                        // posts its own spinner start before the stop posted just below.
                        getSchool();
                        swipeContainer.post(new Runnable() {
                            @Override public void run() {
                                swipeContainer.setRefreshing(false);
                            }
                        });
                        Toast.makeText(getActivity(), "دانش آموز به درستی اضافه گردید.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "کد شما نامعتبر است.", Toast.LENGTH_SHORT).show();
                        swipeContainer.post(new Runnable() {
                            @Override public void run() {
                                swipeContainer.setRefreshing(false);
                            }
                        });
                    }
                    break;
                case GET_SCHOOL:
                    // errorId was declared in the INSERT_QRCODE case; all cases of a switch share
                    // one scope, so it is only reassigned here.
                    errorId = object.getInt("error");
                    if (errorId <= 0) {
                        Log.d("getSchoolLog", object.toString());
                        // The same list object is reused, so the previous schools are cleared
                        // before the new reply is added.
                        if (schoolList != null) {
                            schoolList.clear();
                        } else {
                            schoolList = new ArrayList<>();
                        }
                        // isNull covers both a missing msg and a JSON null, leaving the list empty
                        // and the empty text shown.
                        if (object.isNull("msg") == false) {

                            if(object.getJSONArray("msg").length() > 0) {
                                // One try wraps the whole loop, so the first item that fails to
                                // parse ends the loop but keeps those already added; if entry 2 of
                                // 4 fails, entries 0 and 1 are shown.
                                try {
                                    for (int i = 0; i < object.getJSONArray("msg").length(); i++) {
                                        School s = new School(object.getJSONArray("msg").getJSONObject(i));
                                        schoolList.add(s);
                                    }
                                } catch (Exception ex) {

                                }
                            }

                        }

                        // A new adapter is set on each successful list reply rather than updating
                        // the existing one.
                        schoolListAdapter = new SchoolListAdapter(getActivity(), schoolList);
                        schoolListRc.setAdapter(schoolListAdapter);
                        if (schoolListAdapter.getItemCount() <= 0) {
                            noResult.setVisibility(View.VISIBLE);
                            noResult.setText("موردی یافت نشد");
                        } else {
                            noResult.setVisibility(View.GONE);
                        }

                        swipeContainer.post(new Runnable() {
                            @Override public void run() {
                                swipeContainer.setRefreshing(false);
                            }
                        });
                    } else {
                        if (noResult != null) {
                            noResult.setVisibility(View.VISIBLE);
                            noResult.setText("موردی یافت نشد");
                        }
                        swipeContainer.post(new Runnable() {
                            @Override public void run() {
                                swipeContainer.setRefreshing(false);
                            }
                        });
                    }
                    break;
            }
        } catch (Exception ex) {
            // With no list yet, because the first reply failed, schoolList is null and the else
            // branch hides the empty text; an existing empty list shows it.
            if (schoolList != null && schoolList.size() <= 0) {
                noResult.setVisibility(View.VISIBLE);
                noResult.setText("موردی یافت نشد");
            } else {
                noResult.setVisibility(View.GONE);
            }
            Log.d("errrrror", ex.getMessage());
            swipeContainer.post(new Runnable() {
                @Override
                public void run() {
                    swipeContainer.setRefreshing(false);
                }
            });

        }
    }

    /**
     * Sends the list request tagged GET_SCHOOL and turns on the spinner; called from onCreateView,
     * from the refresh listener and after a successful code match.
     */
    private void getSchool() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("do", "listschool");
            jsonObject.put("usertype", "driver");
            jsonObject.put("token", myPref.getToken());
            jsonObject.put("oid", myPref.getAccountId());
            new GetWebService(getActivity(), this, GET_SCHOOL).getWebService(WebUrl.BASE_URL, jsonObject);
            swipeContainer.post(new Runnable() {
                @Override public void run() {
                    swipeContainer.setRefreshing(true);
                }
            });
        } catch (Exception ex) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 is the one passed with the location request in onCreateView.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isResume = false;
    }
}
