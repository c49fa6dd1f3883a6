/*
 * Receives a JSON reply, or an empty object on failure, tagged with the request's id.
 */
package com.pribelix.ticodriver.interfaces;

import org.json.JSONObject;

public interface WebServiceCallback {
    void onWebServiceResult(JSONObject response,int id);
}
