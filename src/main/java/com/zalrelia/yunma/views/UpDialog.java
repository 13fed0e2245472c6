package com.zalrelia.yunma.views;

import android.content.Context;

/**
 * The busy indicator shown while a reply is sent and its thread reloads; it looks like
 * LoadingDialog.
 */
public class UpDialog extends LoadingDialog {

    /**
     * Adds nothing. Only the type name sets it apart from LoadingDialog.
     */
    public UpDialog(Context context) {
        super(context);
    }
}
