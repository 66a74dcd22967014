/*
 * Callback with a single method, run when a dialog is dismissed.
 */
package com.zalvono.dsphoto;

public interface DialogDismissListener {

    void onDialogDismiss();
}
