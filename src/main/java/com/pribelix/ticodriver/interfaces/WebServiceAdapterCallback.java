/*
 * Receives a request's JSON reply, its state number and the ViewHolder of the list row it belongs
 * to.
 */
package com.pribelix.ticodriver.interfaces;

import com.pribelix.ticodriver.adapter.StudentServiceListAdapter;

import org.json.JSONObject;

public interface WebServiceAdapterCallback {
    void onWebServiceResult(JSONObject response, int id, StudentServiceListAdapter.ViewHolder vh);
}
