/*
 * Hands out an AlertDialog builder for the given context; the caller adds the title, content and
 * buttons and shows it.
 */
package com.torsavik.cosmetology.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Builders for the app's common dialogs.
 */
public class UIFactory {

    private UIFactory() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static AlertDialog.Builder buildAlertDialog(Context context) {
        return new AlertDialog.Builder(context);
    }
}
