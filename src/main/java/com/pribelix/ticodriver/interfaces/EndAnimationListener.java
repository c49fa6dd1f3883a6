/*
 * Callback a caller implements to learn that an animation has finished.
 */
package com.pribelix.ticodriver.interfaces;

public interface EndAnimationListener {
    void onAnimationEnd();
}
