/*
 * A Handler subclass that ignores every message it receives.
 */
package com.cynefen.jingji;

import android.os.Handler;
import android.os.Message;

public class MyHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
    }
}
