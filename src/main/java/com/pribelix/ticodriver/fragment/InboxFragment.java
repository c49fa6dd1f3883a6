/*
 * Shows the driver's inbox as a pull-to-refresh list. getMessage sends a getall request when the
 * view is created and on each swipe. onWebServiceResult turns the reply's msg array into Messages
 * objects, builds a fresh InboxAdapter over them, and shows the noResult text when the list is
 * empty. Every outcome of the reply, including a parse failure, posts a call that stops the
 * refresh spinner that onCreateView starts.
 */
package com.pribelix.ticodriver.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.adapter.InboxAdapter;
import com.pribelix.ticodriver.interfaces.ToolbarInterface;
import com.pribelix.ticodriver.interfaces.WebServiceCallback;
import com.pribelix.ticodriver.model.Messages;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.webservices.GetWebService;

import java.util.ArrayList;

import org.json.JSONObject;

public class InboxFragment extends Fragment implements WebServiceCallback {
    /**
     * Static flag shared by every instance, true from onResume until onStop.
     */
    public static boolean isResume = false;
    RecyclerView rc;
    ArrayList<Messages> mList;
    InboxAdapter adapter;
    TextView noResult;

    MySharedPreferences myPref;
    private SwipeRefreshLayout swipeContainer;
    ToolbarInterface toolbarInterface;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inbox, container, false);
        myPref = new MySharedPreferences(getActivity());
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Posted rather than called directly, so the spinner is set through the view's message
        // queue once the view is attached; the reply handler clears it the same way.
        swipeContainer.post(new Runnable() {
            @Override public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        noResult = (TextView) rootView.findViewById(R.id.noResult);
        toolbarInterface = (ToolbarInterface) getActivity();
        toolbarInterface.setToolbarTitle("صندوق پیام", true);
        rc = (RecyclerView) rootView.findViewById(R.id.rcInbox);
        rc.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessage();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Initial load; later loads come from the refresh listener above, and each one sends the
        // same request.
        getMessage();
        return rootView;
    }

    private void getMessage() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("do", "getall");
            jsonObject.put("usertype", "driver");
            jsonObject.put("token", myPref.getToken());
            jsonObject.put("oid", myPref.getAccountId());
            // Request id 0; the reply handler does not look at whichWebService.
            new GetWebService(getActivity(), this, 0).getWebService(WebUrl.BASE_URL, jsonObject);
        }catch (Exception ex){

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

    @Override
    public void onWebServiceResult(JSONObject object, int whichWebService) {
        try {
            Log.d("inboxxxxxxxx", object.toString());
            int errorId = object.getInt("error");
            // Any error value of zero or less is treated as success; a positive value goes to the
            // empty-state branch, and a missing error field throws into the catch.
            if (errorId <= 0) {
                // The same list object is reused across refreshes, so earlier messages are dropped
                // before the new ones are added.
                if (mList != null)
                    mList.clear();
                else
                    mList = new ArrayList<>();
                // isNull is true both when msg is absent and when it is JSON null, so either case
                // leaves an empty list and shows the empty text.
                if (object.isNull("msg") == false)
                    if (object.getJSONArray("msg").length() > 0) {
                        for (int i = 0; i < object.getJSONArray("msg").length(); i++) {
                            // Each item is parsed in its own try, so a malformed entry is skipped
                            // and the rest still load; with three entries where the second fails,
                            // two rows are shown.
                            try {
                                Messages m = new Messages(object.getJSONArray("msg").getJSONObject(i));
                                mList.add(m);
                            } catch (Exception ex) {

                            }
                        }
                    }
                // A new adapter is built on every successful reply instead of updating the old
                // one.
                adapter = new InboxAdapter(getActivity(), mList);
                rc.setAdapter(adapter);

                if (adapter.getItemCount() <= 0) {
                    noResult.setVisibility(View.VISIBLE);
                    noResult.setText("موردی یافت نشد");
                } else {
                    noResult.setVisibility(View.GONE);
                }
                swipeContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                });

            } else {
                if(noResult != null) {
                    noResult.setVisibility(View.VISIBLE);
                    noResult.setText("موردی یافت نشد");
                }
                swipeContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                });
            }
        } catch (Exception ex) {
            // If the first reply throws before mList exists, mList is null and this takes the else
            // branch, hiding the empty text; after an earlier successful load with zero items it
            // shows the text.
            if (mList != null && mList.size() <= 0) {
                noResult.setVisibility(View.VISIBLE);
                noResult.setText("موردی یافت نشد");
            } else {
                noResult.setVisibility(View.GONE);
            }
            swipeContainer.post(new Runnable() {
                @Override
                public void run() {
                    swipeContainer.setRefreshing(false);
                }
            });

        }

    }
}
