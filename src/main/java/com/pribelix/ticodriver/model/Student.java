/*
 * Holds one student: string id, first and last name, sex, grade, status and msg, plus a school id
 * and a driver id that only their setters fill. It is built empty or from a JSONObject. The
 * JSONObject constructor logs the raw object and then reads keys id, fname, lname, sex, grade,
 * status and msg.
 */
package com.pribelix.ticodriver.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Implements Serializable; every field is a String or an int, so default serialization covers
 * them.
 */
public class Student implements Serializable {
    private String _fName;
    public int get_status() {
        return _status;
    }

    public int get_msg() {
        return _msg;
    }

    public void set_msg(int _msg) {
        this._msg = _msg;
    }

    private int _msg;

    public void set_status(int _status) {
        this._status = _status;
    }

    private int _status;

    public void set_fName(String _fName) {
        this._fName = _fName;
    }

    public void set_lName(String _lName) {
        this._lName = _lName;
    }

    public void set_sex(int _sex) {
        this._sex = _sex;
    }

    public void set_grade(String _grade) {
        this._grade = _grade;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public void set_driverId(String _driverId) {
        this._driverId = _driverId;
    }

    private String _lName;
    private int _sex;
    private String _grade;
    /**
     * Not read from JSON: this stays 0, and _driverId stays null, until set through the setters.
     */
    private int schoolId;
    private String _driverId;

    public String get_fName() {
        return _fName;
    }

    public String get_lName() {
        return _lName;
    }

    public int get_sex() {
        return _sex;
    }

    public String get_grade() {
        return _grade;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public String get_driverId() {
        return _driverId;
    }

    public void set_studentId(String _studentId) {
        this._studentId = _studentId;
    }

    private String _studentId;
    public String get_studentId() {
        return _studentId;
    }

    private String _studentName;

    public Student(){

    }

    public Student(JSONObject jsonObject){
        try {
            // Logs the whole incoming object at debug level before any field is read, so it
            // appears even when parsing then fails.
            Log.d("sdddddd",""+jsonObject.toString());
            // One try covers the reads in this order. The first missing or mistyped key, e.g. a
            // non-numeric sex, throws and is swallowed. That field and all later ones stay null or
            // 0.
            set_studentId(jsonObject.getString("id"));
            set_fName(jsonObject.getString("fname"));
            set_lName(jsonObject.getString("lname"));
            set_sex(jsonObject.getInt("sex"));
            set_grade(jsonObject.getString("grade"));
            set_status(jsonObject.getInt("status"));
            set_msg(jsonObject.getInt("msg"));
        }catch (Exception e){

        }

    }
}
