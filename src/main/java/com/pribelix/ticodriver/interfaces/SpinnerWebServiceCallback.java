/*
 * Receives a spinner request's JSON reply, or an empty object, with its id.
 */
package com.pribelix.ticodriver.interfaces;

import org.json.JSONObject;

public interface SpinnerWebServiceCallback {
    void onSpWebServiceResult(JSONObject response,int id);
}
