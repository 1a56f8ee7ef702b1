package com.google.zxing.client.android;

import android.app.Activity;

/**
 * The scan screen; result handlers are built for it by RjResultHandlerFactory.
 */
public class RjCaptureActivity extends Activity {
}
