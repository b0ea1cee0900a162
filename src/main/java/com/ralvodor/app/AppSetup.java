/*
 * Static init hook for the Application; its body contains no statements.
 */
package com.ralvodor.app;

import android.app.Application;

public class AppSetup {

    public static void init(Application context) {
    }
}
