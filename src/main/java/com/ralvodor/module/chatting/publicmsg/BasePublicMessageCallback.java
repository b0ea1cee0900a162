/*
 * Opens a web dialog for a public-message URL and leaves every other PublicMessageCallback method
 * to subclasses. openWebDialog asks ProtocolRouter for an intent, with a route argument chosen by
 * source type. It attaches a small JSON description of the dialog under WEB_DIALOG_INFO and starts
 * the intent from the given context.
 */
package com.ralvodor.module.chatting.publicmsg;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.module.chatting.publicmsg.PublicMessageContract.PublicMessageCallback;
import com.ralvodor.util.ProtocolRouter;

import java.util.Locale;

public abstract class BasePublicMessageCallback implements PublicMessageCallback {
    @Override
    public void openWebDialog(Context context, int sourceType, String url) {
        Intent intent;
        // Source type 8 is routed with "post_source_6" and every other type with an empty string.
        // A null intent from the router means nothing is started.
        switch (sourceType) {
            case 8:
                intent = ProtocolRouter.createIntent(context, url, false, "post_source_6");
                if (intent != null) {
                    intent.putExtra("WEB_DIALOG_INFO", buildDialogInfo(String.valueOf(sourceType)));
                    context.startActivity(intent);
                }
                break;
            default:
                intent = ProtocolRouter.createIntent(context, url, false, "");
                if (intent != null) {
                    intent.putExtra("WEB_DIALOG_INFO", buildDialogInfo(String.valueOf(sourceType)));
                    context.startActivity(intent);
                }
        }
    }

    private String buildDialogInfo(String dialogId) {
        // The JSON is built by string formatting, with dialogType fixed at 1, so source type 8
        // yields {"dialogId":"8","dialogType":1}. Locale.US keeps %d in ASCII digits.
        return String.format(Locale.US, "{\"dialogId\":\"%s\",\"dialogType\":%d}", dialogId, 1);
    }
}
