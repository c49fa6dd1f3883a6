/*
 * Gives subclass activities a shared wait indicator. showProgressDialog builds a dialog from the
 * progress layout and keeps it in a field, and dismissProgressDialog closes it and clears that
 * field. Touching outside the dialog does not cancel it.
 */
package com.pribelix.ticodriver.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pribelix.ticodriver.R;

public class BaseActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    /**
     * Holds the dialog currently on screen, or null when none; dismissProgressDialog relies on
     * this null state.
     */
    AlertDialog proogressAlertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each call builds a fresh dialog and replaces the stored one, so only the most recently shown
     * dialog can be closed through dismissProgressDialog.
     */
    public void showProgressDialog() {
        AlertDialog.Builder dialogBuilderProg = new AlertDialog.Builder(this);
        LayoutInflater li = getLayoutInflater();
        View dialogView = li.inflate(R.layout.progress_dialog, null);
        dialogBuilderProg.setView(dialogView);
        this.proogressAlertDialog = dialogBuilderProg.create();
        this.proogressAlertDialog.setCanceledOnTouchOutside(false);
        // A transparent background shows only the inflated layout, not the default dialog frame.
        this.proogressAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvProg = (TextView) dialogView.findViewById(R.id.tvProg);
        tvProg.setText("لطفا کمی صبر کنید.");
        this.proogressAlertDialog.show();
    }

    /**
     * Does nothing when no dialog is stored, so every result path may call it. Nulling the field
     * afterwards makes a repeated call a no-op.
     */
    public void dismissProgressDialog() {
        if (this.proogressAlertDialog != null) {
            this.proogressAlertDialog.dismiss();
            this.proogressAlertDialog = null;
        }
    }
}
