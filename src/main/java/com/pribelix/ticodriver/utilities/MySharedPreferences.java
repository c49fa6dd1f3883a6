/*
 * Reads and writes saved settings in one private SharedPreferences file: email, tokens, names,
 * sex, car details, account id, phone, a run count and a boolean "regid" flag. Each getter returns
 * the stored value or a fixed default. Each put stores one key through the instance's editor and
 * commits at once, so the value is written by the time the put returns.
 */
package com.pribelix.ticodriver.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferences {

    Context ctx;
    SharedPreferences mySharedPreference;
    SharedPreferences.Editor editor;

    /**
     * Opens the file MyPreferencesFile in MODE_PRIVATE, so only this app can read it. Within one
     * process Android returns the same SharedPreferences object for the same name, so separate
     * instances see each other's commits.
     */
    public MySharedPreferences(Context context) {
        this.ctx = context;
        this.mySharedPreference = ctx.getSharedPreferences("MyPreferencesFile", Context.MODE_PRIVATE);
        // One editor per instance is reused by every put; since each put commits right away, no
        // edits are left pending between calls.
        this.editor = mySharedPreference.edit();
    }


    /**
     * Most string getters default to an empty string when the key was never written.
     */
    public String getEmail() {
        String value = this.mySharedPreference.getString("email", "");
        return value;

    }

    public void putEmail(String value) {
        editor.putString("email", value);
        // commit() writes synchronously and returns a boolean that is not used here; every put
        // below follows the same pattern.
        editor.commit();

    }

    public String getToken() {
        // Unlike the other string getters, an unset token reads as "aaa" rather than an empty
        // string.
        String value = this.mySharedPreference.getString("token", "aaa");
        return value;

    }

    public void putToken(String value) {
        editor.putString("token", value);
        editor.commit();

    }

    public String getFirstName() {
        String value = this.mySharedPreference.getString("fname", "");
        return value;

    }

    public void putFirstName(String value) {
        editor.putString("fname", value);
        editor.commit();

    }

    public String getLastName() {
        String value = this.mySharedPreference.getString("lname", "");
        return value;

    }

    public void putLastName(String value) {
        editor.putString("lname", value);
        editor.commit();

    }

    public int getSex() {
        // Int keys (sex, carTypeId, count) default to 0 when unset, so a stored 0 and a missing
        // value look the same.
        int value = this.mySharedPreference.getInt("sex", 0);
        return value;

    }

    public void putSex(int value) {
        editor.putInt("sex", value);
        editor.commit();

    }

    public String getCarBrand() {
        String value = this.mySharedPreference.getString("carBrand", "");
        return value;

    }

    public void putCarBrand(String value) {
        editor.putString("carBrand", value);
        editor.commit();

    }

    public String getCarType() {
        String value = this.mySharedPreference.getString("carType", "");
        return value;

    }

    public void putCarType(String value) {
        editor.putString("carType", value);
        editor.commit();

    }

    public int getCarTypeID() {
        int value = this.mySharedPreference.getInt("carTypeId", 0);
        return value;

    }

    /**
     * Stored under "carTypeId"; getCarTypeID reads the same key.
     */
    public void putCarTypeId(int value) {
        editor.putInt("carTypeId", value);
        editor.commit();

    }

    public String getCarColor() {
        String value = this.mySharedPreference.getString("carColor", "");
        return value;

    }

    public void putCarColor(String value) {
        editor.putString("carColor", value);
        editor.commit();

    }


    public String getAccountId() {
        String value = this.mySharedPreference.getString("accountId", "");
        return value;

    }

    public void putAccountId(String value) {
        editor.putString("accountId", value);
        editor.commit();

    }
    public String getPhoneNum() {
        String value = this.mySharedPreference.getString("phone", "");
        return value;

    }

    public void putPhoneNum(String value) {
        editor.putString("phone", value);
        editor.commit();

    }


    public int getRunServiceCount() {
        // Stored under the plain key "count".
        int value = this.mySharedPreference.getInt("count", 0);
        return value;

    }

    public void putRunServiceCount(int value) {
        editor.putInt("count", value);
        editor.commit();

    }

    public boolean getIsRegIdSend2Server() {
        // Reads false until putIsRegIdSend2Server(true) has been called.
        boolean value = this.mySharedPreference.getBoolean("regid", false);
        return value;

    }

    public void putIsRegIdSend2Server(boolean value) {
        editor.putBoolean("regid", value);
        editor.commit();

    }

    /**
     * The push token uses key "push", separate from the "token" key, and defaults to empty.
     */
    public void putPushToken(String value) {
        editor.putString("push", value);
        editor.commit();

    }

    public String getPushToken() {
        String value = this.mySharedPreference.getString("push", "");
        return value;

    }

}
