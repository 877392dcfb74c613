package com.action;

import android.widget.EditText;

import org.robolectric.shadows.ShadowAlertDialog;

/** Looks into the dialog that a screen shows last. */
final class AlertDialogs {
    private AlertDialogs() {
    }

    static EditText edit(int id) {
        return (EditText) ShadowAlertDialog.getLatestDialog().findViewById(id);
    }
}
