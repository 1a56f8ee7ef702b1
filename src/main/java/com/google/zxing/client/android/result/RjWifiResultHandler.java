package com.google.zxing.client.android.result;

import com.google.zxing.client.android.RjCaptureActivity;
import com.google.zxing.client.result.ParsedResult;

/**
 * Handles a scanned WIFI network code for the scan screen.
 */
public final class RjWifiResultHandler extends ResultHandler {

  /**
   * The activity and the parsed WIFI result are passed unchanged to ResultHandler.
   */
  public RjWifiResultHandler(RjCaptureActivity activity, ParsedResult wifiResult) {
    super(activity, wifiResult);
  }
}
