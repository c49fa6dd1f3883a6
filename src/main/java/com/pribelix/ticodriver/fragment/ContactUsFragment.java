/*
 * Lets the driver send a titled support message. The button handler checks that both fields are
 * non-empty, builds a JSON request with the stored token and account id, and sends it through
 * GetWebService with this fragment as callback. It then shows the host's progress dialog.
 * onWebServiceResult reads the reply's error field and, on success, pops this fragment off the
 * back stack. The host activity must be both a ToolbarInterface and a MainActivity, since both
 * casts are unchecked.
 */
package com.pribelix.ticodriver.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.activity.MainActivity;
import com.pribelix.ticodriver.interfaces.ToolbarInterface;
import com.pribelix.ticodriver.interfaces.WebServiceCallback;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.webservices.GetWebService;

import org.json.JSONObject;

public class ContactUsFragment extends Fragment implements WebServiceCallback {
    /**
     * Static, so one flag is shared by every instance; it is true from onResume until onStop.
     */
    public static boolean isResume = false;
    EditText textEt;
    EditText titleEt;
    Button sendBtn;
    ToolbarInterface toolbarInterface;
    MySharedPreferences myPref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);

        toolbarInterface = (ToolbarInterface) getActivity();
        toolbarInterface.setToolbarTitle("تماس با ما", true);

        myPref = new MySharedPreferences(getActivity());
        titleEt = (EditText) rootView.findViewById(R.id.etTitle);
        textEt = (EditText) rootView.findViewById(R.id.etText);
        sendBtn = (Button) rootView.findViewById(R.id.btnSend);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is checked first, so with both fields empty only the title prompt
                // appears; the request is built only when both fields have at least one character.
                if (titleEt.getText().length() > 0)
                    if (textEt.getText().length() > 0)
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("do", "support");
                            jsonObject.put("usertype", "driver");
                            jsonObject.put("token", myPref.getToken());
                            jsonObject.put("oid", myPref.getAccountId());
                            jsonObject.put("title", titleEt.getText().toString());
                            jsonObject.put("dsc", textEt.getText().toString());
                            // Request id 0 is passed, and onWebServiceResult never looks at
                            // whichWebService because this fragment sends only one kind of
                            // request.
                            new GetWebService(getActivity(), ContactUsFragment.this, 0).getWebService(WebUrl.BASE_URL, jsonObject);
                            ((MainActivity) getActivity()).showProgressDialog();
                        } catch (Exception ex) {

                        }
                    else {
                        Toast.makeText(getActivity(), "لطفا متن را وارد کنید.", Toast.LENGTH_SHORT).show();
                    }
                else {
                    Toast.makeText(getActivity(), "لطفا عنوان را وارد کنید.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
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

    @Override
    public void onWebServiceResult(JSONObject object, int whichWebService) {
        try {
            int errorId = object.getInt("error");
            // An error of zero or less counts as success: error 0 pops back, while error 2 shows
            // the retry toast. Every branch, including the catch for a missing or non-integer
            // error field, dismisses the progress dialog shown on send.
            if (errorId <= 0) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();
                Toast.makeText(getActivity(), "پیام با موفقیت ارسال شد.", Toast.LENGTH_SHORT).show();
                ((MainActivity) getActivity()).dismissProgressDialog();
            } else {
                Toast.makeText(getActivity(), "خطایی رخ داده است. لطفا مجددا تلاش کنید.", Toast.LENGTH_SHORT).show();
                ((MainActivity) getActivity()).dismissProgressDialog();
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "خطایی رخ داده است. لطفا مجددا تلاش کنید.", Toast.LENGTH_SHORT).show();
            ((MainActivity) getActivity()).dismissProgressDialog();
        }
    }
}
