/*
 * Holds one message record: school name, student first and last name, a formatted date and time,
 * the text and a status number. The JSONObject constructor reads keys name, fname, lname, date,
 * time, message and status, reformatting date and time on the way. The no-arg constructor leaves
 * every field null or 0.
 */
package com.pribelix.ticodriver.model;

import org.json.JSONObject;

public class Messages {
    private String _schoolName;
    private String _studentFName;
    private String _studentLName;
    private String _date,_time;
    private String _message;
    private int _statuse;

    public Messages(){

    }

    public Messages(JSONObject jsonObject){
        // The reads run in this order inside one try. A missing key or a too-short date or time
        // throws, and the exception is dropped. That field and every later one keep their
        // defaults: null, or 0 for status.
        try {
            set_schoolName(jsonObject.getString("name"));
            set_studentFName(jsonObject.getString("fname"));
            set_studentLName(jsonObject.getString("lname"));
            String date = jsonObject.getString("date");
            // Needs at least 8 chars: chars 1-4, 5-6 and 7-8 are joined with slashes, e.g.
            // "abcdefgh" becomes "abcd/ef/gh"; anything past the eighth char is dropped.
            set_date(date.substring(0,4) + "/" + date.substring(4,6) + "/" + date.substring(6,8));
            String time = jsonObject.getString("time");
            // Needs at least 4 chars, e.g. "0905" becomes "09:05"; extra chars are dropped.
            set_time(time.substring(0,2) + ":" + time.substring(2,4));
            set_message(jsonObject.getString("message"));
            set_statuse(jsonObject.getInt("status"));
        }catch (Exception e){

        }

    }

    public void set_statuse(int _statuse) {
        this._statuse = _statuse;
    }

    public int get_statuse() {
        return _statuse;
    }

    public void set_schoolName(String _schoolName) {
        this._schoolName = _schoolName;
    }

    public void set_studentFName(String _studentFName) {
        this._studentFName = _studentFName;
    }

    public void set_studentLName(String _studentLName) {
        this._studentLName = _studentLName;
    }

    public void set_date(String _date) {
        this._date = _date;
    }

    public void set_time(String _time) {
        this._time = _time;
    }

    public void set_message(String _message) {
        this._message = _message;
    }

    public String get_schoolName() {
        return _schoolName;
    }

    public String get_studentFName() {
        return _studentFName;
    }

    public String get_studentLName() {
        return _studentLName;
    }

    public String get_date() {
        return _date;
    }

    public String get_time() {
        return _time;
    }

    public String get_message() {
        return _message;
    }
}
