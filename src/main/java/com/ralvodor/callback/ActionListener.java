/*
 * Callback contract with an init hook plus tag and tag-pair notifications.
 */
package com.ralvodor.callback;

import android.content.Context;

public interface ActionListener {

    void onInit(Context context);

    void onTagPair(String tag, String pair);

    void onTag(String tag);

}
