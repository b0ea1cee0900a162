/*
 * Shows a loading layout while a background task runs MultiDex.install and saves the classes2.dex
 * digest through DexInstaller.saveDexSha1, the value that DexInstaller's wait loop polls for. Once
 * the task returns, the activity finishes and the process exits.
 */
package com.ralvodor.loaddex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.ralvodor.teacher.R;

public class LoadDexAsynActivity extends Activity {
    public static long loadPretime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        requestWindowFeature(1);
        overridePendingTransition(R.anim.loaddex_anim, R.anim.loaddex_anim);
        setContentView(R.layout.activity_loaddex2);
        new LoadDexTask().execute();
        // Set after execute(), so this holds the start time in seconds.
        loadPretime = System.currentTimeMillis() / 1000;
    }

    private void exitApp() {
        overridePendingTransition(R.anim.loaddex_anim, R.anim.loaddex_anim);
        finish();
        overridePendingTransition(R.anim.loaddex_anim, R.anim.loaddex_anim);
        // System.exit ends the whole process, not just this activity.
        System.exit(0);
    }
    class LoadDexTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Errors are swallowed, so if install or save fails, no digest is stored and the
                // waiting side runs to its timeout.
                MultiDex.install(getApplication());
                DexInstaller.getInstance().saveDexSha1(getApplication());
            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            exitApp();
        }
    }
}
