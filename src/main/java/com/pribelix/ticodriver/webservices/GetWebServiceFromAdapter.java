/*
 * Posts JSON with Volley for one list row and reports the result to a WebServiceAdapterCallback.
 * It passes along a state number and the row's StudentServiceListAdapter.ViewHolder, both fixed at
 * construction. getWebService adds a "check" number hashed from the sorted letters and digits of
 * the params text and a fixed suffix. It then posts on a queue created for this one call. Replies,
 * errors and no connection each end in one callback call, the last two with an empty JSONObject.
 * With no connection, that call happens before getWebService returns.
 */
package com.pribelix.ticodriver.webservices;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.pribelix.ticodriver.adapter.StudentServiceListAdapter;
import com.pribelix.ticodriver.interfaces.WebServiceAdapterCallback;
import com.pribelix.ticodriver.utilities.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;

public class GetWebServiceFromAdapter {
    Context context;
    WebServiceAdapterCallback callback;
    /**
     * Echoed as the second callback argument on every path.
     */
    int state;
    /**
     * Handed back unchanged so the callback can act on the row that started the request.
     */
    StudentServiceListAdapter.ViewHolder vh;

    /**
     * Needs a Context implementing WebServiceAdapterCallback, or else the cast throws
     * ClassCastException.
     */
    public GetWebServiceFromAdapter(Context context,int state,StudentServiceListAdapter.ViewHolder vh) {
        this.context = context;
        this.callback = (WebServiceAdapterCallback) context;
        this.state = state;
        this.vh = vh;
    }

    /**
     * Accepts any WebServiceAdapterCallback object, so the Context need not implement it.
     */
    public GetWebServiceFromAdapter(Context context, WebServiceAdapterCallback callback, int state, StudentServiceListAdapter.ViewHolder vh) {
        this.context = context;
        this.callback = callback;
        this.state = state;
        this.vh = vh;
    }

    public void getWebService(String url,JSONObject params){
        // Exceptions inside, such as from a null params, are caught silently, and the callback is
        // then not called.
        try {
            if (Utils.isConnectingToInternet(context)){
                // Request check: hash of the sorted alphanumeric characters of params plus a salt
                String chack = params.toString() + "YOUR_CHECK_SALT";
                // Splits into single-character strings; any empty piece fails all the range tests.
                ArrayList<String> slist = new ArrayList<String>(Arrays.asList(chack.split("")));
                // Char-code order puts digits, then capitals, then lower-case, and makes the
                // result independent of key order in params.
                Collections.sort(slist);
                String finalString = "";
                // Keeps only a-z, A-Z and 0-9, tested as single-char ranges via compareTo.
                for(String s : slist) {
                    if (s.compareTo("a") >= 0 && s.compareTo("z") <= 0) {
                        finalString += s;
                    } else if (s.compareTo("A") >= 0 && s.compareTo("Z") <= 0) {
                        finalString += s;
                    } else if (s.compareTo("0") >= 0 && s.compareTo("9") <= 0) {
                        finalString += s;
                    }

                }
                // For example, kept text "2b" gives 50*31+98 = 1648. params is the caller's
                // object, so it still holds "check" after this call and will hash it on reuse.
                params.put("check",finalString.hashCode());
                // One queue per call, stopped by whichever listener runs.
                final RequestQueue queue = Volley.newRequestQueue(context);
                JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                        url,
                        params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                queue.stop();
                                // Volley delivers on the main thread, so the callback can update
                                // vh's views.
                                callback.onWebServiceResult(response,state,vh);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("yhj", "login info error = " + error.toString());
                                queue.stop();
                                // A failure after retries arrives as an empty object with the same
                                // state and vh.
                                callback.onWebServiceResult(new JSONObject(),state,vh);
                            }
                        }) {
                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        return super.parseNetworkResponse(response);
                    }
                };
                // The first attempt waits 10 s, then one retry waits 20 s (backoff 1.0 adds the
                // current timeout), then the error listener runs.
                myReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                        1,
                        1.0f));

                queue.add(myReq);
            }else {
                // No request is made in this branch; only a short toast is shown.
                Toast.makeText(context,"شما به اینترنت متصل نیستید.",Toast.LENGTH_SHORT).show();
                // Called directly rather than posted, so it runs on the calling thread before
                // getWebService returns; new JSONObject("{}") is an empty object.
                callback.onWebServiceResult(new JSONObject("{}"),state,vh);
            }
        }catch (Exception ignored){

        }



    }
}
