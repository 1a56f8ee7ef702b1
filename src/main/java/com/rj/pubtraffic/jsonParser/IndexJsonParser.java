/*
 * Parses an index JSON whose "footbar" array groups buttons under role ids, and returns a map from
 * each roldId to its list of BtnMsg. parseIndexJson reads the top level as a string map, then
 * parses the footbar array. From each item it takes "roldId" and the raw "data" array text.
 * getListBtnMsg turns that array into BtnMsg objects with getBtnMsg, which copies a flat set of
 * keys and does no nested parsing. getDrawable resolves image names first as a packaged drawable
 * and then as a file under ResourcePath, scaling by screen density. The context given to the
 * constructor is required for image keys.
 */
package com.rj.pubtraffic.jsonParser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rj.bean.BtnMsg;
import com.rj.rjwidget.config.RjwidgetConfig;
import com.rj.tools.GetResourceIdFromR;
import com.rj.tools.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndexJsonParser {
    private Context context = null;
    public static final String TAG = "IndexJsonParser";
    public static final String DATA_KEY = "data";
    /**
     * The key is spelled "roldId" and must match the JSON exactly.
     */
    public static final String ROLDID_KEY = "roldId";

    public IndexJsonParser(Context context) {
        this.context = context;
    }

    public HashMap<String, List<BtnMsg>> parseIndexJson(String indexJson) {
        // Stays empty when the index has no footbar key.
        HashMap<String, List<BtnMsg>> result = new HashMap<String, List<BtnMsg>>();
        HashMap<String, String> hm1 = JSON.parseObject(indexJson, new TypeReference<HashMap<String, String>>() {
        });
        if (hm1.containsKey("footbar")) {
            String footbar = hm1.get("footbar");
            String[] footbarArray = JSON.parseObject(footbar, new TypeReference<String[]>() {
            });
            // A repeated roldId replaces the earlier group. A missing roldId is stored under the
            // null key, which HashMap allows.
            for (int i = 0; i < footbarArray.length; i++) {
                String item = footbarArray[i];
                HashMap<String, String> hm2 = JSON.parseObject(item, new TypeReference<HashMap<String, String>>() {
                });
                String roldId = hm2.get(ROLDID_KEY);
                // A data array that is missing or empty gives null through getListBtnMsg, so the
                // map value for that role is null.
                List<BtnMsg> data = getListBtnMsg(JSON.parseObject(hm2.get(DATA_KEY), new TypeReference<String[]>() {
                }));
                result.put(roldId, data);
            }
            return result;
        }
        return result;
    }


    /**
     * 从Json中解析List<BtnMsg>
     */
    private List<BtnMsg> getListBtnMsg(String[] jsonArray) {
        // Null, not an empty list, when the array is null or has no elements.
        List<BtnMsg> btnMsgList = null;
        if (jsonArray != null && jsonArray.length > 0) {
            btnMsgList = new ArrayList<BtnMsg>();
            for (int i = 0; i < jsonArray.length; i++) {
                HashMap<String, String> jsonHm = JSON.parseObject(jsonArray[i],
                        new TypeReference<HashMap<String, String>>() {
                        });
                btnMsgList.add(getBtnMsg(jsonHm));
            }
            return btnMsgList;
        }
        return btnMsgList;
    }

    /**
     * 从HashMap<String,String>中获取BtnMsg
     */
    public BtnMsg getBtnMsg(HashMap<String, String> jsonHm) {
        // Public, so callers can convert a map they already parsed. Only id, images, name, url,
        // requestUrl and clickEvent are read.
        BtnMsg btnMsg = new BtnMsg();
        if (jsonHm.containsKey("id"))
            btnMsg.setNumber(jsonHm.get("id"));

        // 设置Btn的背景
        if (jsonHm.containsKey("beforeImg")) {
            btnMsg.setNormalBg(getDrawable(RjwidgetConfig.ResourcePath + "/"
                    + jsonHm.get("beforeImg")));
        }
        if (jsonHm.containsKey("afterImg")) {
            btnMsg.setTouchedBg(getDrawable(RjwidgetConfig.ResourcePath + "/"
                    + jsonHm.get("afterImg")));
        }
        if (jsonHm.containsKey("disableImg")) {
            // An empty disableImg value leaves the disable image unset.
            if(!TextUtils.isEmpty(jsonHm.get("disableImg")))
                btnMsg.setDisableImg(getDrawable(RjwidgetConfig.ResourcePath + "/"
                        + jsonHm.get("disableImg")));
        }
        if (jsonHm.containsKey("name")) {
            btnMsg.setBtnText(jsonHm.get("name"));
            btnMsg.setPushAlias(jsonHm.get("name"));
        }
        if (jsonHm.containsKey("url")) {
            String url = jsonHm.get("url");
            // The url is stored unchanged, with no prefix added for relative addresses.
            btnMsg.setUrl(url);
        }
        if (jsonHm.containsKey("requestUrl")) {
            btnMsg.setRequestUrl(jsonHm.get("requestUrl"));
        }
        if (jsonHm.containsKey("clickEvent")) {
            btnMsg.setClickEvent(jsonHm.get("clickEvent"));
        }

        return btnMsg;
    }


    /**
     * Returns null for an empty path or a missing file. Exceptions are caught and logged.
     */
    private Drawable getDrawable(String path) {
        Drawable drawable = null;

        if (TextUtils.isEmpty(path)) {
            drawable = null;
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float densityX = dm.density;
            try {
                // For "/res/tab_home.png", the name becomes "tab_home". Without a dot after the
                // last slash, only the file path is tried.
                int start = path.lastIndexOf("/");
                int end = path.lastIndexOf(".");
                Log.v(TAG, "【文件名索引】start = " + start + "  end = " + end);
                String resourceName = null;
                if (start < end) {
                    resourceName = path.substring(start, end).replace("/", "");
                }
                Log.v(TAG, "【资源名称】" + resourceName);
                if (!TextUtils.isEmpty(resourceName)) {
                    // 先按文件名在R中查找资源id
                    int resourceID = GetResourceIdFromR
                            .getDrawableId(context.getPackageName(),
                                    resourceName);
                    // An id greater than zero means a drawable with that name exists in the
                    // package.
                    if (resourceID > 0) {
                        drawable = context.getResources().getDrawable(
                                resourceID);
                        if (drawable != null) {
                            Bitmap bitmap = ImageUtils
                                    .convertDrawable2Bitmap(drawable);
                            Matrix matrix = ImageUtils
                                    .getScaleMatrixByBitmap(bitmap, densityX);
                            // 按照与dpi进行缩放
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(),
                                    matrix, true);
                            drawable = ImageUtils.convertBitmap2Drawable(
                                    context, bitmap);
                            Log.v(TAG, "【从Resource里获取】" + resourceName
                                    + "  width = " + drawable.getIntrinsicWidth()
                                    + "  height = "
                                    + drawable.getIntrinsicHeight());
                            // Returning here skips the file fallback.
                            return drawable;
                        }
                    }
                }
                // Reached when there is no name, no id, or the resource drawable was null.
                if (drawable == null) {
                    File file = new File(path);
                    if (!file.exists()) {
                        Log.v(TAG, "【文件不存在】");
                        drawable = null;
                    } else {
                        FileInputStream fis = new FileInputStream(file);
                        Bitmap bitmap;
                        try {
                            // The finally block closes the stream even if decoding fails. A null
                            // bitmap makes the next call throw, and the catch then yields null.
                            bitmap = BitmapFactory.decodeStream(fis);
                        } finally {
                            fis.close();
                        }
                        Matrix matrix = ImageUtils
                                .getScaleMatrixByBitmap(bitmap, densityX);
                        // 按照与dpi进行缩放
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), matrix,
                                true);
                        drawable = new BitmapDrawable(context.getResources(),
                                bitmap);
                        Log.v(TAG, "【从资源目录里获取】" + resourceName + "  width = "
                                + drawable.getIntrinsicWidth() + "  height = "
                                + drawable.getIntrinsicHeight());
                    }
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "【getDraw找不到文件】");
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, "【其他异常】");
                e.printStackTrace();
            }
        }
        return drawable;
    }


}
