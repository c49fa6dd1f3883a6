/*
 * Shows a driver profile form with first name, last name, sex and car type. The form is filled
 * first from stored preferences and then from the server's "getinfo" reply, and is sent as a
 * "driverform" request. Each request goes to WebUrl.BASE_URL through GetWebService or
 * GetSpinnerWebService with a request code. That code comes back as the type argument of
 * onWebServiceResult or onSpWebServiceResult and picks the branch that runs. Every request shows
 * the progress dialog, and each result path dismisses it. The car type list is fetched when its
 * button is pressed and shown in a searchable dialog whose pick sets carTypeId. On a successful
 * submit the entered values are saved to preferences and the task is replaced by MainActivity.
 */
package com.pribelix.ticodriver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.adapter.SpinnerAdapter;
import com.pribelix.ticodriver.interfaces.SpinnerWebServiceCallback;
import com.pribelix.ticodriver.interfaces.WebServiceCallback;
import com.pribelix.ticodriver.model.SpItem;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.utilities.RecyclerItemClickListener;
import com.pribelix.ticodriver.utilities.Utils;
import com.pribelix.ticodriver.webservices.GetSpinnerWebService;
import com.pribelix.ticodriver.webservices.GetWebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UltraRegisterActivity extends BaseActivity implements SpinnerWebServiceCallback , WebServiceCallback {

    CheckBox manChk, womanChk;
    Button carTypeBtn, insertBtn;
    EditText lastNameEt, firstNameEt;
    MySharedPreferences myPref;
    Dialog dialog;
    TextView noresultTv;
    SpinnerAdapter adapter;
    ArrayList<SpItem> spList;

    /**
     * carTypeId of 0 means no car type is chosen yet, and the insert button will not submit until
     * it is above 0. It is set from preferences at start or from a pick in the dialog.
     */
    int carTypeId = 0 ;
    /**
     * sexId is 0 for the man checkbox and 1 for the woman checkbox, and it is sent as "sex" in the
     * submit request.
     */
    int sexId = 0 ;

    /**
     * These request codes are echoed back as the type argument of the result callbacks. The submit
     * request uses the literal 0, so neither constant may become 0 without merging branches.
     */
    private final int GET_REGISTER_INFO = 1;
    private final int GET_CAR_TYPE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_ultra_register);

        myPref = new MySharedPreferences(this);

        if (getIntent().getExtras() != null) {

        }

        firstNameEt = (EditText) findViewById(R.id.tvFirstname);
        // Saved names fill the fields at start, but the getinfo reply later overwrites them
        // whenever the server returns nonempty values.
        if (myPref.getFirstName().length() > 0)
            firstNameEt.setText(myPref.getFirstName());

        lastNameEt = (EditText) findViewById(R.id.tvLastName);
        if (myPref.getLastName().length() > 0)
            lastNameEt.setText(myPref.getLastName());

        manChk = (CheckBox) findViewById(R.id.chkMan);
        womanChk = (CheckBox) findViewById(R.id.chkWoman);

        // Any stored sex value other than 0 is shown as the woman checkbox.
        if (myPref.getSex() == 0) {
            manChk.setChecked(true);
            womanChk.setChecked(false);
            sexId = 0;
        } else {
            manChk.setChecked(false);
            womanChk.setChecked(true);
            sexId = 1;
        }

        // The two checkboxes act as a radio group
        manChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a check event acts. Unchecking the other box from here fires its listener
                // with false, which does nothing, so the two listeners do not loop. Unchecking a
                // box by hand leaves sexId at its last value.
                if (isChecked) {
                    sexId = 0;
                    womanChk.setChecked(false);
                }
            }
        });
        womanChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sexId = 1;
                    manChk.setChecked(false);
                }
            }
        });


        carTypeBtn = (Button) findViewById(R.id.btnCarType);
        // The car type name and id are restored together, and only when a name was saved.
        if (myPref.getCarType().length() > 0){

            carTypeBtn.setText(myPref.getCarType());
            carTypeId = myPref.getCarTypeID();

        }

        carTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the getcarmodel request with the stored token and account id. The reply
                // arrives in onSpWebServiceResult with GET_CAR_TYPE, which then opens the picker
                // dialog.
                try {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("do", "getcarmodel");
                    jsonObject.put("usertype", "driver");
                    jsonObject.put("token", myPref.getToken());
                    jsonObject.put("oid", myPref.getAccountId());

                    new GetSpinnerWebService(UltraRegisterActivity.this, GET_CAR_TYPE).getWebService(WebUrl.BASE_URL, jsonObject);

                    showProgressDialog();

                } catch (Exception ignored) {
                }
            }
        });

        insertBtn = (Button) findViewById(R.id.btnInsert);
        insertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Names are checked before the car type, so a single tap shows at most one of the
                // two toasts.
                if (firstNameEt.getText().length() > 0 && lastNameEt.getText().length() > 0){

                    if(carTypeId > 0){

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("do", "driverform");
                            jsonObject.put("usertype", "driver");
                            jsonObject.put("token", myPref.getToken());
                            jsonObject.put("oid", myPref.getAccountId());
                            jsonObject.put("fname", firstNameEt.getText().toString());
                            jsonObject.put("lname", lastNameEt.getText().toString());
                            jsonObject.put("sex", sexId);
                            jsonObject.put("carmodel", carTypeId);

                            // Request code 0 sends the reply to the case 0 branch of
                            // onWebServiceResult, where success is handled.
                            new GetWebService(UltraRegisterActivity.this, 0).getWebService(WebUrl.BASE_URL, jsonObject);

                            showProgressDialog();

                        } catch (Exception ignored) {
                        }

                    }
                    else{

                        Toast.makeText(UltraRegisterActivity.this, "لطفا نوع خودرو را وارد کنید." ,Toast.LENGTH_SHORT).show();

                    }

                }
                else{

                    Toast.makeText(UltraRegisterActivity.this, "لطفا نام و نام خانوادگی را وارد کنید." ,Toast.LENGTH_SHORT).show();

                }

            }
        });


        // Requests the existing profile as soon as the screen is created. The reply is handled by
        // the GET_REGISTER_INFO case.
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("do", "getinfo");
            jsonObject.put("usertype", "driver");
            jsonObject.put("token", myPref.getToken());
            jsonObject.put("oid", myPref.getAccountId());

            new GetWebService(UltraRegisterActivity.this, GET_REGISTER_INFO).getWebService(WebUrl.BASE_URL, jsonObject);

            showProgressDialog();

        } catch (Exception ignored) {
        }

    }


    /**
     * Builds a dialog with no title that holds a RecyclerView over spList and a search box.
     * Tapping a row copies its name onto btn. When btn is the car type button, it also copies the
     * row's id into carTypeId, then closes the dialog.
     */
    private void spDialog(ArrayList<SpItem> spList, final Button btn) {
        adapter = null;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_spinner);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final RecyclerView rc = (RecyclerView) dialog.findViewById(R.id.spRec);
        rc.setLayoutManager(new LinearLayoutManager(this));
        // The third argument is the filter text, and an empty string here shows the full list.
        adapter = new SpinnerAdapter(this, spList, "");
        rc.setAdapter(adapter);
        rc.addOnItemTouchListener(new RecyclerItemClickListener(UltraRegisterActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads from the current adapter's list, so the tapped position matches the
                // filtered rows on screen rather than the unfiltered list.
                btn.setText(adapter.spList.get(position).get_name());
                if(btn.getId() == R.id.btnCarType)
                    carTypeId = adapter.spList.get(position).get_id();
                dialog.dismiss();
            }
        })
        );
        noresultTv = (TextView) dialog.findViewById(R.id.noResult);
        SearchView searchView = (SearchView) dialog.findViewById(R.id.searchView);
        // The division by 3 happens before the multiply by 2 in integer math, so a 1080 pixel
        // screen gives 360 * 2 = 720.
        searchView.setMaxWidth((Utils.getScreenWidth(this) / 3) * 2);
        searchView.setMinimumWidth((Utils.getScreenWidth(this) / 3) * 2);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Rebuild the adapter filtered by the typed text
                adapter = null;
                adapter = new SpinnerAdapter(UltraRegisterActivity.this, spList, newText);
                adapter.notifyDataSetChanged();
                // The new adapter's list size decides whether the no result text shows. The
                // adapter is then attached with setAdapter, because the fresh adapter is not yet
                // bound to the RecyclerView.
                if (adapter.spList.size() == 0)
                    noresultTv.setVisibility(View.VISIBLE);
                else
                    noresultTv.setVisibility(View.GONE);
                rc.setAdapter(adapter);
                return false;
            }
        });
        dialog.show();

    }


    @Override
    public void onSpWebServiceResult(JSONObject object, int type) {

        Log.d("cartypeTag" , object.toString());

        try {
            switch (type) {

                case GET_CAR_TYPE:
                    // Expects "msg" to be an array of objects, each with an int "id" and a string
                    // "name". A missing key throws, the catch only dismisses the progress dialog,
                    // and no picker appears.
                    JSONArray array = object.getJSONArray("msg");
                    spList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        SpItem spItem = new SpItem(array.getJSONObject(i).getInt("id"), array.getJSONObject(i).getString("name"));
                        spList.add(spItem);
                    }
                    spDialog(spList ,carTypeBtn);
                    break;

            }

            // The dismiss call sits in both the try and the catch, so the progress dialog closes
            // even when parsing fails.
            dismissProgressDialog();

        } catch (Exception e) {
            dismissProgressDialog();
        }


    }

    @Override
    public void onWebServiceResult(JSONObject object, int type) {

        Log.d("aaaaaaaaaa", object.toString());

        try {
            switch (type) {

                case GET_REGISTER_INFO:
                    // Each name field is overwritten only when the server value is nonempty. A
                    // missing "msg" object or key throws and skips the rest of this case.
                    if (object.getJSONObject("msg").getString("fname").length() > 0)
                        firstNameEt.setText(object.getJSONObject("msg").getString("fname"));
                    if (object.getJSONObject("msg").getString("lname").length() > 0)
                        lastNameEt.setText(object.getJSONObject("msg").getString("lname"));

                    // Any sex value above 0 selects woman, while 0 or below selects man.
                    if (object.getJSONObject("msg").getInt("sex") > 0){
                        manChk.setChecked(false);
                        womanChk.setChecked(true);
                        sexId = 1;
                    }
                    else{
                        manChk.setChecked(true);
                        womanChk.setChecked(false);
                        sexId = 0;
                    }
                    break;
                case 0:

                    // An error value of 0 or below counts as success.
                    int errorId = object.getInt("error");

                    if (errorId <= 0){

                        myPref.putFirstName(firstNameEt.getText().toString());
                        myPref.putLastName(lastNameEt.getText().toString());
                        // The button's current label is saved as the car type name, so the label
                        // shown now is what the next launch restores.
                        myPref.putCarType(carTypeBtn.getText().toString());
                        myPref.putCarTypeId(carTypeId);

                        startActivity(new Intent(UltraRegisterActivity.this , MainActivity.class));
                        // finishAffinity also closes the activities below this one in the task, so
                        // going back from MainActivity does not return to this form.
                        ActivityCompat.finishAffinity(this);
                        finish();

                    }
                    else{

                        Toast.makeText(UltraRegisterActivity.this , "خطایی رخ داده است.لطفا مجددا تلاش کنید." , Toast.LENGTH_SHORT).show();

                    }

                    break;

            }

            dismissProgressDialog();

        } catch (Exception e) {
            dismissProgressDialog();
        }

    }

}
