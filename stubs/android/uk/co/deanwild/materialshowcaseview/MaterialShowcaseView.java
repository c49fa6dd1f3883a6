/*
 * Shows the showcase text and dismiss button on a dark layer over the whole window after the
 * delay, at most once per singleUse id, closing on the button or on a touch inside the target.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the MaterialShowcaseView library (no registry serves it): after the delay it lays
 * a dark layer over the activity with the content text and a dismiss button, once per singleUse
 * id, and closes on the button or, when asked, on a touch on the target.
 */
public class MaterialShowcaseView extends FrameLayout {
    private static final String PREFS = "material_showcaseview_prefs";
    private final Activity activity;
    private final TextView contentTv;
    private final Button dismissBtn;
    private View target;
    private boolean dismissOnTargetTouch;
    private long delay;
    private String singleUseId;

    public MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        // One flat colour over everything: unlike the library, which cuts a highlight shape around
        // the target out of its dark layer, this stub never marks the target.
        setBackgroundColor(0xDD000000);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        contentTv = new TextView(activity);
        contentTv.setTextColor(Color.WHITE);
        contentTv.setPadding(32, 32, 32, 32);
        dismissBtn = new Button(activity);
        dismissBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        box.addView(contentTv);
        box.addView(dismissBtn);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTargetTouch && event.getAction() == MotionEvent.ACTION_UP) {
            Rect rect = new Rect();
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
            if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                hide();
            }
        }
        return true;
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void show() {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
        if (singleUseId != null && prefs.getBoolean(singleUseId, false)) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (singleUseId != null) {
                    prefs.edit().putBoolean(singleUseId, true).commit();
                }
            }
        }, delay);
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismissBtn.setText(text);
            return this;
        }

        public Builder setDismissOnTargetTouch(boolean dismiss) {
            view.dismissOnTargetTouch = dismiss;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentTv.setText(text);
            return this;
        }

        public Builder setDelay(int delay) {
            view.delay = delay;
            return this;
        }

        public Builder singleUse(String id) {
            view.singleUseId = id;
            return this;
        }

        public MaterialShowcaseView show() {
            view.show();
            return view;
        }
    }
}
