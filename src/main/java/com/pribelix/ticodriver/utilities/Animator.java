/*
 * Plays a short horizontal shake on a view.
 */
package com.pribelix.ticodriver.utilities;

import android.animation.ObjectAnimator;
import android.view.View;

public class Animator {

    // Horizontal shake animation on a view
    public static void shockAnim(View v) {

        // Shifts 20, -20, -10, 10 px, then 0 so the view returns home, over 200 ms.
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(v, "translationX", 20, -20, -10, 10, 0)
                .setDuration(200);
        animator.start();
    }
}
