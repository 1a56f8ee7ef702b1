/*
 * Maps a decoded barcode Result to the ResultHandler subclass that fits its parsed content type,
 * for the capture activity to act on a scan. makeResultHandler first parses the raw result into a
 * ParsedResult and then switches on that type. The product, ISBN and text handlers also receive
 * the raw Result, while the others get only the parsed form.
 */
package com.google.zxing.client.android.result;

import com.google.zxing.Result;
import com.google.zxing.client.android.RjCaptureActivity;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

/**
 * Manufactures {@link ResultHandler}s based on the type of a barcode scanning result.
 */
public final class RjResultHandlerFactory {

  private RjResultHandlerFactory() {
  }
  
  public static ResultHandler makeResultHandler(RjCaptureActivity activity, Result rawResult) {
    ParsedResult result = parseResult(rawResult);

    ResultHandler resultHandler;
    switch (result.getType()) {
      case ADDRESSBOOK:
        resultHandler = new AddressBookResultHandler(activity, result);
        break;
      case EMAIL_ADDRESS:
        resultHandler = new EmailAddressResultHandler(activity, result);
        break;
      case PRODUCT:
        resultHandler = new ProductResultHandler(activity, result, rawResult);
        break;
      case URI:
        resultHandler = new URIResultHandler(activity, result);
        break;
      case GEO:
        resultHandler = new GeoResultHandler(activity, result);
        break;
      case TEL:
        resultHandler = new TelResultHandler(activity, result);
        break;
      case SMS:
        resultHandler = new SMSResultHandler(activity, result);
        break;
      case CALENDAR:
        resultHandler = new CalendarResultHandler(activity, result);
        break;
      case WIFI:
        resultHandler = new RjWifiResultHandler(activity, result);
        break;
      case ISBN:
        resultHandler = new ISBNResultHandler(activity, result, rawResult);
        break;
      // Any type without its own case falls back to the text handler, so a handler is always
      // returned and never null.
      default:
        resultHandler = new TextResultHandler(activity, result, rawResult);
        break;
    }
    return resultHandler;
  }
  
  /**
   * Passes straight to ResultParser.parseResult, which chooses the ParsedResult subtype from the
   * raw result's content.
   */
  private static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }
}
