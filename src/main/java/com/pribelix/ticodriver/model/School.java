/*
 * Holds a school's id and name plus two ints, a service status and msg, with getters and setters.
 * It is built either from an id and name, leaving status and msg 0, or from a JSONObject with keys
 * id, name, status and msg.
 */
package com.pribelix.ticodriver.model;

import org.json.JSONObject;

public class School {
    private int _schoolId;
    private int _msg;
    private int _serviceStatus;

    public int get_msg() {
        return _msg;
    }

    public void set_msg(int _msg) {
        this._msg = _msg;
    }

    public void set_schoolId(int _schoolId) {
        this._schoolId = _schoolId;
    }

    public void set_schoolName(String _schoolName) {
        this._schoolName = _schoolName;
    }

    public int get_schoolId() {
        return _schoolId;
    }

    public String get_schoolName() {
        return _schoolName;
    }

    private String _schoolName;

    public int get_serviceStatus() {
        return _serviceStatus;
    }

    public void set_serviceStatus(int _serviceStatus) {
        this._serviceStatus = _serviceStatus;
    }

    public School(int _schoolId, String _schoolName) {
        this._schoolId = _schoolId;
        this._schoolName = _schoolName;
    }

    /**
     * Keys are read in that order inside one try. The first missing or mistyped key throws and is
     * ignored, and that field and the rest keep their defaults.
     */
    public School(JSONObject jsonObject){
        try {
            set_schoolId(jsonObject.getInt("id"));
            set_schoolName(jsonObject.getString("name"));
            set_serviceStatus(jsonObject.getInt("status"));
            set_msg(jsonObject.getInt("msg"));
        }catch (Exception e){

        }

    }
}
