package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

public class ConfirmDialogBuilder extends AlertDialog.Builder {

    private ConfirmListener listener;

    public ConfirmDialogBuilder(Context context) {
        super(context);
    }

    public interface ConfirmListener {
        void onPositive();
        void onNeutral();
    }

    public void addPositiveButton(String label) {
        setPositiveButton(label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                listener.onPositive();
            }
        });
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void showMessage(String message) {
        setMessage(message);
    }

    public void addNeutralButton(String label) {
        setNeutralButton(label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                listener.onNeutral();
            }
        });
    }

    // Consumes every key event, including back.
    public void blockBackKey() {
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }

    public void setDismissible(boolean cancelable) {
        setCancelable(cancelable);
    }

}
