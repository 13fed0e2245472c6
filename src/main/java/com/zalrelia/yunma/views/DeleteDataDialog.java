package com.zalrelia.yunma.views;

import android.app.Activity;
import android.os.Handler;

import com.zalrelia.beikeyunma.R;

/**
 * Asks whether to delete; confirming sends the given what to the handler, cancelling only
 * closes the dialog.
 */
public class DeleteDataDialog extends TwoButtonDialog {

    public DeleteDataDialog(Activity activity, Handler handler, int what) {
        // The prompt text is read from resources when the dialog is built.
        super(activity, activity.getString(R.string.delete_confirm), handler, what, -1);
    }
}
