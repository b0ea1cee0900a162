package com.ralvodor.sharelibrary.dialog;

import android.content.Context;

/**
 * Bottom sheet holding whatever share or choice panel the caller sets as its content.
 */
public class ShareDialog extends BottomMenuDialog {

    public ShareDialog(Context context) {
        super(context);
    }
}
