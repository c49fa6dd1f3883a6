/*
 * Lets a caller set the toolbar title, with an extra boolean flag.
 */
package com.pribelix.ticodriver.interfaces;

public interface ToolbarInterface {
    void setToolbarTitle(String title, boolean flag);
}
