/*
 * Reads JSON text either from a local file or by HTTP GET through HttpClientUtil. Both methods
 * return null for an empty argument or when an exception is caught. getJsonFromFile also returns
 * null when the path is not an existing regular file.
 */
package com.rj.pubtraffic.jsonParser;

import android.text.TextUtils;

import com.rj.http.HttpClientUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class JsonReader {

    public static String getJsonFromFile(String filePath) {
        String json = null;
        FileInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.isFile() && file.exists()) {
                    StringBuffer stringBuffer = new StringBuffer();
                    inputStream = new FileInputStream(file);
                    inputStreamReader = new InputStreamReader(inputStream);
                    bufferedReader = new BufferedReader(inputStreamReader);
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Each line is trimmed and joined with no separator. For example, "{\n
                        // \"a\": 1\n}" becomes "{\"a\": 1}", and any leading or trailing spaces
                        // inside a string value that spans lines are lost.
                        stringBuffer.append(line.trim());
                    }
                    json = stringBuffer.toString().trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Each stream is closed when it is non-null. If one close throws, the remaining closes
            // are skipped.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {

                e.printStackTrace();
            }

        }
        return json;
    }

    public static String getJsonFromNet(String requestUrl) {
        String json = null;
        try {
            if (!TextUtils.isEmpty(requestUrl)) {
                // Any exception from the request is printed, and null is returned.
                json = HttpClientUtil.httpGetList(requestUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
