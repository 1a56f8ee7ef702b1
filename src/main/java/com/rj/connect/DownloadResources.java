/*
 * Brings a local resource directory up to date with a server's resource list. doInBackground asks
 * the middleware for the gzip-compressed list over a pooled socket and keeps the decoded JSON in
 * jsonData. onPostExecute then runs getData, which drops entries whose path leaves DB.ResourcePath
 * or whose local record in sourcelist.txt is current, and starts up to five DownloadFileThread
 * workers. Each worker's success or failure callback updates the shared counters and either starts
 * the next entry or, once every worker chain has ended, saves the local list and reports to the
 * DownloadResourceListener, which must be set before execute to hear anything.
 */
package com.rj.connect;

import android.os.AsyncTask;
import android.util.Log;

import com.rj.communication.config.CommunicationConfig;
import com.rj.socketchannel.SocketConnection;
import com.rj.socketchannel.SocketConnectionManager;
import com.rj.socketchannel.SocketConnectionPool;
import com.rj.util.CommonTool;
import com.rj.util.DB;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadResources extends AsyncTask<Void, Void, Void> implements
        DownloadFileThread.DownloadFileListener {

    private final String TAG = DownloadResources.class.getSimpleName();

    private String head = null;
    private HashMap<String, Object> content = null;
    private String jsonData = null;
    private JSONArray jsonArray = null;  // 从平台Json中解析出的需要下载的资源列表
    private DownloadResourceListener downloadResourceListener;

    /**
     * Upper bound on parallel download threads; getData lowers downloadPoolNum below this when
     * fewer files need fetching.
     */
    private static final int MAX_DOWNLOAD_POOL_NUM = 5;
    private int downloadPoolNum = MAX_DOWNLOAD_POOL_NUM;     // 下载线程池中的最大下载线程数
    /**
     * Index into the filtered jsonArray of the next entry to start, so it also counts how many
     * downloads have been launched.
     */
    private int curDownLoadNum = 0;      // 当前准备下载的资源id
    private int curCompleteNum = 0;      // 当前已经下载的资源数
    private int curFailNum = 0;          // 当前资源下载失败的数量
    /**
     * Counts worker chains that have stopped, either because no entries were left or because of a
     * cancel; the final save and report fire only when it equals downloadPoolNum.
     */
    private int end = 0;                 // 当前已执行的下载线程数
    private boolean isCancelDownload = false;  // 是否取消下载
    private boolean isRestartDownload = false; // 是否重新下载

    private HashMap<String, String[]> sourceMap = null;  // 本地资源列表
    private String resourceMapPath = null; // 本地资源列表文件路径


    public void setCancelDownload(boolean isCancelDownload) {
        this.isCancelDownload = isCancelDownload;
    }

    /**
     * Restarting works through cancellation: running threads finish, no new ones start, and when
     * the last chain ends updateDownloadNum calls getData again instead of reporting.
     */
    public void restartDownload(boolean isRestartDownload) {
        this.isCancelDownload = true;
        this.isRestartDownload = isRestartDownload;
    }

    public DownloadResources() {
        // The request line asks the adapter for the resource list of DB.APP_CODE; the headers in
        // content are merged into it by CommonTool.mergeString.
        head = "GET /" + DB.REQUEST_HEAD
                + "/adapter?open&_method=getResourcesList&appcode=" + DB.APP_CODE + " HTTP/1.1";
        content = new HashMap<String, Object>();
        content.put("Host", DB.HTTPSERVER_HOST + ":" + DB.HTTPSERVER_PORT);
        content.put("Accept-Language", "zh-CN, en-US");
        content.put("Accept", "application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        content.put("Accept-Charset", "utf-8, iso-8859-1, utf-16, *;q=0.7");
        content.put("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1;" + CommunicationConfig.RJ_WISP_CLIENT);
    }

    public void setDownloadResourceListener(
            DownloadResourceListener downloadResourceListener) {
        this.downloadResourceListener = downloadResourceListener;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // 拼接http报文
        String wispdata = CommonTool.mergeString(head, content, null);
        Log.v(TAG, "【资源下载请求头发往中间件】" + wispdata);
        SocketConnection connection = null;
        try {
            SocketConnectionPool connectionPool = SocketConnectionManager
                    .getInstance().getSocketConnectionPool();
            // The request is gzip-encoded before writing, and the reply body is gzip-decoded
            // below, so both directions are compressed.
            connection = connectionPool.getConnection(DB.SOCKET_TYPE);// 向中间件发送
            final byte[] data = wispdata.getBytes();
            connection.write(CommonTool.gzipEncode(data));
            connection.flush();

            //receive
            HashMap<String, String> acceptHeadHm = connection.getHttpHeadMap();
            String charset = "UTF-8";
            Log.v(TAG, "【中间件返回包头】" + acceptHeadHm);
            // Any exception in this block, including a missing header, is caught below and leaves
            // jsonData null, which getData later reports as downloadConnectFail.
            if (acceptHeadHm == null || acceptHeadHm.equals("")) {
                throw new IOException();
            }
            // WISP-Content-Length carries the uncompressed length that gzipDecode needs, not the
            // size of the received body.
            final int contentLength = Integer.parseInt(acceptHeadHm
                    .get("WISP-Content-Length")); // String解压的长度
            // The charset is whatever follows the first '='; for example "text/plain;charset=GBK"
            // splits into ["text/plain;charset", "GBK"], giving GBK, while a type with no '='
            // keeps UTF-8.
            String[] arry = acceptHeadHm.get("Content-Type").split("=");
            if (arry.length > 1) {
                charset = arry[1];
            }

            byte[] acceptBody = connection.getHttpBody(); // byte压缩
            Log.v(TAG, "【中间件返回包体】" + acceptBody);
            jsonData = CommonTool.gzipDecode(contentLength, acceptBody, charset);
            Log.e(TAG, "jsonData = "+ jsonData);
            // A copy of the raw list is written to tempResourceList.txt; the filtering below works
            // only from jsonData in memory.
            CommonTool.stringToFile(jsonData, DB.ResourcePath + "/tempResourceList.txt");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // head and content are cleared and destory is called on the connection whether or
                // not the exchange succeeded, so one instance sends the list request only once.
                head = null;
                content = null;
                if (connection != null) {
                    connection.destory();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // PATH_NOT_EXIST is a sentinel reply body from the middleware and is reported as a failure
        // without parsing.
        if ("PATH_NOT_EXIST".equals(jsonData)) {
            if (downloadResourceListener != null) {
                downloadResourceListener.downloadFail();
            }
        } else {
            getData();
        }
    }

    /**
     * 更新资源文件列表数据
     */
    private void getData() {
        // The flags and counters are reset here because a restart reenters through this method
        // after a cancel.
        isCancelDownload = false;
        isRestartDownload = false;
        downloadPoolNum = MAX_DOWNLOAD_POOL_NUM;
        curDownLoadNum = 0;
        curCompleteNum = 0;
        curFailNum = 0;
        end = 0;
        try {
            if (jsonData != null && !jsonData.equals("")) {

                // 获取本地资源列表文件的hashMap
                resourceMapPath = DB.ResourcePath + "/sourcelist.txt";
                File sourceList = new File(resourceMapPath);
                sourceMap = CommonTool.readResourceJson(sourceList);
                if (sourceMap == null) {
                    sourceMap = new HashMap<String, String[]>();
                }

                // A reply that is not a JSON array throws here and ends in downloadFail through
                // the catch below.
                jsonArray = new JSONArray(jsonData);

                JSONArray loadsJsonArray = new JSONArray();

                Log.v(TAG, "【服务器共有资源数】" + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    // 解析json得到平台资源列表和时间
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    // Entries whose filepath resolves outside the resource directory are dropped;
                    // entries with no filepath skip this test and are checked with an empty path.
                    if (!jsonObject.isNull("filepath")
                            && !isInsideResourcePath(jsonObject.getString("filepath"))) {
                        Log.e(TAG, "资源路径不在资源目录内: " + jsonObject.getString("filepath"));
                        continue;
                    }
                    boolean isExit = checkIsExit(jsonObject);

                    // 判断是否需要执行下载
                    if (isExit) {
                        continue;
                    }else{
                        loadsJsonArray.put(jsonObject);
                    }
                }
                // From here jsonArray holds only the entries to download, and curDownLoadNum
                // indexes into it.
                jsonArray = loadsJsonArray;

                if (jsonArray.length() > 0) {
                    // 获取需要下载的资源数
                    Log.v(TAG, "【需要从服务器下载的资源数】 " + jsonArray.length());
                    if (downloadResourceListener != null) {
                        downloadResourceListener
                                .downloadStart(jsonArray.length());
                    }

                    // For example 3 pending files start 3 threads, while 12 start 5 and each
                    // completion starts the next until all 12 are launched.
                    if (downloadPoolNum > jsonArray.length()) {
                        downloadPoolNum = jsonArray.length();
                    }

                    // 开启下载线程
                    for (int i = 0; i < downloadPoolNum; i++) {
                        downloadNextResources();
                    }
                } else {
                    // 无需要下载的资源
                    Log.v(TAG, "【没有可以下载的资源】");
                    if (downloadResourceListener != null) {
                        // curFailNum was reset to 0 above, so an up-to-date directory is reported
                        // as success with no failures.
                        downloadResourceListener.downloadSuccess(curFailNum);
                    }
                }
            } else {
                Log.e(TAG, "没有收到资源下载的json串");
                if (downloadResourceListener != null) {
                    downloadResourceListener.downloadConnectFail();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "资源下载json解析异常");
            e.printStackTrace();
            if (downloadResourceListener != null) {
                downloadResourceListener.downloadFail();
            }
        }
    }

    /**
     * 判断资源路径是否位于本地资源目录内
     */
    private boolean isInsideResourcePath(String filepath) throws IOException {
        // Both paths are made canonical so that ".." segments and symlinks are resolved before
        // comparing.
        File base = new File(DB.ResourcePath).getCanonicalFile();
        File target = new File(DB.ResourcePath + File.separator + filepath).getCanonicalFile();
        // The separator is added so that a sibling directory with the same prefix does not match:
        // base "/data/res" and target "/data/res2/a" fail because "/data/res2/a" does not start
        // with "/data/res/".
        return target.equals(base)
                || target.getPath().startsWith(base.getPath().endsWith(File.separator)
                        ? base.getPath() : base.getPath() + File.separator);
    }

    /**
     * 检查是否需要执行下载
     *
     * @param jsonObject
     * @return 不需要下载true，需要下载false
     */
    private boolean checkIsExit(JSONObject jsonObject) throws Exception {

        // 解析json得到平台资源列表和时间
        String filepath = "";
        String modified = "";
        String filetype = "";
        if (!jsonObject.isNull("filepath")) {
            filepath = jsonObject.getString("filepath");
        }
        if (!jsonObject.isNull("filetype")) {
            filetype = jsonObject.getString("filetype");
        }
        if (!jsonObject.isNull("modified")) {
            modified = jsonObject.getString("modified");
        }

        // 比较本地的资源列表，和版本时间

        String localtype = "";
        String localmodified = "";
        // Local records are keyed by the full local path, DB.ResourcePath + "/" + filepath, the
        // same form fileDownloadSuccess stores.
        String[] localRecord = sourceMap.get(DB.ResourcePath + "/" + filepath);
        if (localRecord != null) {
            localtype = localRecord[0];
            localmodified = localRecord[1];
        }

        // 判断是否不需要下载
        boolean isExit = true;

        File file = new File(DB.ResourcePath + File.separator + filepath);
        // Because && binds tighter than ||, this branch runs when there is no local record at all
        // or when the file is missing on disk, even if a record exists.
        if (localtype.equals("") && localmodified.equals("") || !file.exists()) {
            // 本地不存在该记录。文件没有下载
            if (filetype.equals("folder")) {  // 如果是文件夹创建文件夹name直接结束
                if (!file.exists()) {
                    file.mkdirs();
                }
                isExit = true;
            } else {
                isExit = false;
            }
        } else {
            // 存在，比较时间
            if (!localmodified.equals(modified)) {
                isExit = false;
            }
        }
        return isExit;
    }

    /**
     * 获取下一个需要下载的资源
     */
    private synchronized void downloadNextResources() {

        if (curDownLoadNum < 0) {
            return;
        }

        // Reaching the end of the list closes one worker chain; each of the downloadPoolNum chains
        // passes here exactly once when it runs out of entries.
        if (curDownLoadNum >= jsonArray.length()) {
            // 已开启所有下载线程，结束线程
            end++;
            if (end == downloadPoolNum) {

                Log.v(TAG, "【资源下载完毕,失败 " + curFailNum + " 个】");

                // 保存资源列表文件
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            CommonTool.writeResourceJson(sourceMap,
                                    resourceMapPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        if (downloadResourceListener != null) {
                            downloadResourceListener.downloadSuccess(curFailNum);
                        }
                    }

                }.execute();
            }

        } else {
            try {
                // 获取需要下载的资源数据
                JSONObject jsonObject = (JSONObject) jsonArray
                        .get(curDownLoadNum);
                String filepath = "";
                String filetype = "";
                String modified = "";
                if (!jsonObject.isNull("filepath")) {
                    filepath = jsonObject.getString("filepath");
                }
                if (!jsonObject.isNull("filetype")) {
                    filetype = jsonObject.getString("filetype");
                }
                if (!jsonObject.isNull("modified")) {
                    modified = jsonObject.getString("modified");
                }

                try {

                    String localPath = DB.ResourcePath + "/" + filepath;

                    // 拼接资源下载的http请求头
                    String head = "GET /" + DB.REQUEST_HEAD + "/" + filepath
                            + " HTTP/1.1";
                    HashMap<String, Object> content = new HashMap<String, Object>();
                    content.put("Host", DB.HTTPSERVER_HOST + ":"
                            + DB.HTTPSERVER_PORT);
                    content.put("Method-Type", "download");
                    content.put("File-Time", modified);
                    content.put("File-Type", filetype);
                    content.put("File-Name", filepath);
                    content.put("Accept-Encoding", "gzip, deflate");
                    content.put("Accept-Language", "zh-CN, en-US");
                    content.put("Connection", "Keep-Alive");
                    content.put(
                            "user-agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1;"
                                    + CommunicationConfig.RJ_WISP_CLIENT);

                    // 启动下载线程
                    DownloadFileThread downLoadFileThread = new DownloadFileThread(
                            head, content, null, localPath);
                    downLoadFileThread.setDownloadFileListener(this);
                    downLoadFileThread.start();
                    // The index advances only after the thread has started, so an exception above
                    // leaves curDownLoadNum on the same entry.
                    curDownLoadNum++;

                } catch (Exception e) {
                    Log.e(TAG, "开启下载资源线程---异常");
                    e.printStackTrace();
                }

            } catch (Exception e) {
                Log.e(TAG, "filepath/filetype/modified json解析---异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from the synchronized success and fail callbacks, so counter updates and the choice
     * of next entry happen under the instance lock.
     */
    private void updateDownloadNum() {
        curCompleteNum++;
        if (downloadResourceListener != null) {
            downloadResourceListener.downloadUpdate();
        }
        // Without a cancel the same chain moves on to the next entry; with a cancel the chain ends
        // here and counts towards end.
        if (!isCancelDownload) {
            downloadNextResources();
        } else {
            // 已开启所有下载线程，结束线程
            end++;
            if (end == downloadPoolNum) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        CommonTool.writeResourceJson(sourceMap,
                                resourceMapPath);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // On restart, getData resets the counters and re-parses the full server
                        // list from jsonData, and because sourceMap was just saved, files finished
                        // before the cancel are filtered out.
                        if (isRestartDownload) {
                            getData();
                        } else {
                            Log.e(TAG, "用户取消下载");
                            // Unfinished files are the entries never started plus those that
                            // failed; for example 10 pending, 7 started and 1 failed give 3 + 1 =
                            // 4.
                            int failNum = jsonArray.length() - curDownLoadNum
                                    + curFailNum;
                            if (failNum == 0) {
                                Log.e(TAG, "用户取消下载,恰好下载完毕");
                            } else {
                                Log.e(TAG, "取消下载,还有 " + failNum + " 个资源未下载完成");
                            }
                            if (downloadResourceListener != null) {
                                downloadResourceListener.downloadSuccess(failNum);
                            }
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Per-file progress is ignored; progress is reported per completed file through
     * downloadUpdate.
     */
    @Override
    public void fileDownloadStart(long maxSize) {
    }

    @Override
    public void fileUpdateDownloadSize(long curSize) {
    }

    @Override
    public void cancelfileDownload() {
    }

    @Override
    public synchronized void fileDownloadSuccess(String path, String contentType,
                                    HashMap<String, Object> content, String MD5) {
        String filetype = null;
        String modified = null;
        // Missing File-Type or File-Time keys leave null in the stored record.
        if (content.containsKey("File-Type")) {
            filetype = (String) content.get("File-Type");
        }
        if (content.containsKey("File-Time")) {
            modified = (String) content.get("File-Time");
        }

        // Only successful downloads are recorded, so a failed file has no new record and is tried
        // again on the next run.
        sourceMap.put(path, new String[]{filetype, modified});

        // 更新下载进度，启动下个下载线程
        Log.e(TAG, "第 " + curCompleteNum + " 个资源下载完毕,更新进度条");
        updateDownloadNum();
    }

    @Override
    public synchronized void fileDownloadFail() {
        // A failure still counts as a completed file for progress and still hands its slot to the
        // next entry.
        curFailNum++;
        // 更新下载进度，启动下个下载线程
        Log.e(TAG, "第 " + curCompleteNum + " 个资源下载失败,更新进度条");
        updateDownloadNum();
    }


    /**
     * downloadStart receives the number of files to fetch, downloadUpdate fires once per finished
     * file, and downloadSuccess carries the failure count, or the unfinished count after a cancel.
     */
    public interface DownloadResourceListener {

        void downloadStart(int resourceSum);

        void downloadUpdate();

        void downloadSuccess(int failNum);

        void downloadFail();

        void downloadConnectFail();
    }
}
