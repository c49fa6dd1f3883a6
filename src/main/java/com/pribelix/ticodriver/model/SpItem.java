/*
 * Holds an integer id and a name, both fixed by the constructor and only read afterwards.
 */
package com.pribelix.ticodriver.model;

public class SpItem {
    private int _id;
    private String _name;

    public SpItem(int _id, String _name) {
        this._id = _id;
        this._name = _name;
    }

    public int get_id() {
        return _id;
    }

    public String get_name() {
        return _name;
    }
}
