/*
 * Holds one list entry: a numeric id and type, a display name, an icon Drawable and the
 * View.OnClickListener to run for it. The class has plain fields with getters and setters, and
 * nothing here checks or reacts to the values.
 */
package com.pribelix.ticodriver.model;

import android.graphics.drawable.Drawable;
import android.view.View;

public class Drawer {
    private int _itemId;
    private int _itemType;
    private String _itemName;
    private Drawable _itemIcon;
    private View.OnClickListener clickListener;

    /**
     * Full constructor; it stores every value as given, null included.
     */
    public Drawer(int _itemId, int _itemType, String _itemName, Drawable _itemIcon, View.OnClickListener clickListener) {
        this._itemId = _itemId;
        this._itemType = _itemType;
        this._itemName = _itemName;
        this._itemIcon = _itemIcon;
        this.clickListener = clickListener;
    }
    /**
     * Type-only constructor: id stays 0, and name, icon and listener stay null until their setters
     * are called, so readers must allow for null.
     */
    public Drawer(int _itemType) {
        this._itemType = _itemType;
    }

    public void set_itemId(int _itemId) {
        this._itemId = _itemId;
    }

    public void set_itemType(int _itemType) {
        this._itemType = _itemType;
    }

    public void set_itemName(String _itemName) {
        this._itemName = _itemName;
    }

    public void set_itemIcon(Drawable _itemIcon) {
        this._itemIcon = _itemIcon;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int get_itemId() {
        return _itemId;
    }

    public int get_itemType() {
        return _itemType;
    }

    public String get_itemName() {
        return _itemName;
    }

    public Drawable get_itemIcon() {
        return _itemIcon;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
