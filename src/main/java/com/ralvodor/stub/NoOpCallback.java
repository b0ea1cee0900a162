/*
 * ActionListener whose three callbacks all do nothing, handed out as a single instance created
 * when the class loads.
 */
package com.ralvodor.stub;

import android.content.Context;

import com.ralvodor.callback.ActionListener;

public class NoOpCallback implements ActionListener {

    private static NoOpCallback INSTANCE = new NoOpCallback();

    public static NoOpCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onTag(String name) {
    }

    @Override
    public void onTagPair(String name, String attach) {
    }

    @Override
    public void onInit(Context context) {
    }
}
