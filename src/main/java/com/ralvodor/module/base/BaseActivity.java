/*
 * A plain Activity subclass that adds no behaviour of its own.
 */
package com.ralvodor.module.base;

import android.app.Activity;

public class BaseActivity extends Activity {
}
