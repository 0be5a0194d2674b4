/*
 * Keeps only the application context and posts every toast to a Handler on the main looper, so a
 * toast requested from any thread appears on the UI thread in the order it was requested.
 */
package com.cynefen.jingji;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast that may be shown from any thread: it is posted to the main thread.
 */
public class ApplicationToast {
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());

    public ApplicationToast(Context context) {
        // getApplicationContext means the toast does not keep a reference to a short-lived
        // activity context.
        this.context = context.getApplicationContext();
    }

    public void show(final String text, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
