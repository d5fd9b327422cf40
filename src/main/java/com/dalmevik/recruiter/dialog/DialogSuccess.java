/*
 * Shows a non-cancelable alert with a title, a message and one OK button. Tapping OK dismisses the
 * dialog and then notifies the listener given to the constructor, if there is one. Callers must
 * call setContent before the dialog is built, because onCreateDialog reads the two fields at that
 * moment.
 */
package com.dalmevik.recruiter.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.dalmevik.recruiter.R;

public class DialogSuccess extends DialogFragment {

    private String title;
    private String message;
    private OnOkTappedListener listener;

    public DialogSuccess(OnOkTappedListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves listener null, so the null check in the OK handler makes OK only dismiss the dialog.
     */
    public DialogSuccess() {

    }

    public interface OnOkTappedListener {
        void onOkTapped();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.login_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
                if (listener != null) {
                    listener.onOkTapped();
                }
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setContent(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
