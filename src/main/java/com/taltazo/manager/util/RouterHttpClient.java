/*
 * Sends a router's file-manager requests over one shared loopj AsyncHttpClient and reports each
 * outcome to a ResultCallback2 as a UbusResponse, mostly with state 1 for success and 3 for
 * failure. login stores the ServerConfig2 whose URLs and token every later call reads, so it has
 * to come first. Most actions go through postRequest, which creates the client on demand and
 * resets its headers and timeout. Downloads and uploads change those same settings on the shared
 * client, so header state carries over between calls. Chunked upload splits the file on a worker
 * thread and reports through WeakHandler, and uploadChunk then sends the chunks one request at a
 * time.
 */
package com.taltazo.manager.util;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.FileItem2;
import com.taltazo.manager.config.FilePayload;
import com.taltazo.manager.config.FileTransfer;
import com.taltazo.manager.config.ServerConfig2;
import com.taltazo.manager.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterHttpClient {
    private static RouterHttpClient instance = null;
    /**
     * Set by login. Every request URL and the access token come from it, so it must be set before
     * any other request.
     */
    private ServerConfig2 router = null;
    private String baseUrl = "";
    /**
     * Created lazily and set to null by close. Its headers and timeout are shared by every
     * request.
     */
    private com.loopj.android.http.AsyncHttpClient client = null;
    /**
     * Headers of each successful login reply are appended here.
     */
    private ArrayList<Header> responseHeaders = new ArrayList<>();
    /**
     * Target of WeakHandler messages. startChunkedUpload sets it, replacing any earlier callback.
     */
    private ResultCallback2 callback = null;
    /**
     * Handler() binds to the Looper of the constructing thread. WeakHandler callbacks therefore
     * run on whichever thread first called getInstance, and that thread must have a Looper.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Passes worker-thread messages to the current callback. The weak reference lets the client be
     * collected while messages are still queued, in which case those messages are dropped.
     */
    public static class WeakHandler extends Handler {
        private final WeakReference<RouterHttpClient> ref;
        WeakHandler(RouterHttpClient f) {
            ref = new WeakReference<>(f);
        }
        @Override
        public void handleMessage(Message msg) {
            RouterHttpClient activity = ref.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // what 0 carries a UbusResponse: either a split-progress update with state
                        // 1000 or the final split result.
                        if (activity.callback != null)  activity.callback.onResult((UbusResponse)msg.obj);
                        break;
                }
            }
        }
    }
    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each constructing one.
     */
    public static RouterHttpClient getInstance() {
        if (instance == null) {
            synchronized (RouterHttpClient.class) {
                if (instance == null) {
                    instance = new RouterHttpClient();
                }
            }
        }
        return instance;
    }
    private RouterHttpClient() {}
    private void createClient() {
        // Ports 80 and 443 are the default ports this client uses for http and https.
        client = new com.loopj.android.http.AsyncHttpClient(true, 80, 443);
    }
    private void configureClient() {
        // Runs on every postRequest, so it puts back the 5 s timeout and the JSON Content-Type
        // that downloads and uploads change.
        client.setTimeout(5000);
        client.addHeader("Connection", "Keep-Alive");
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        client.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");
        client.addHeader("Content-Type", "application/json; charset=utf-8");

    }
    /**
     * Stores callback for WeakHandler, then splits file on a new thread. The callback first
     * receives progress messages with state 1000 and the percent in id. It then gets one final
     * message: state 1 with a FileTransfer at index 0, or state 3 with an error text.
     */
    public void startChunkedUpload(File file, ResultCallback2 callback) {
        this.callback = callback;
        final Message message = new Message();
        message.what = 0;
        final UbusResponse response = new UbusResponse();
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // 20971520 bytes is 20 MiB per chunk, so a 50 MiB file yields three chunks and
                    // a total of 3.
                    List<String> files = FileUtil.splitFile(handler, "chunk", file.getPath(), 20971520);
                    FileTransfer transfer = new FileTransfer();
                    transfer.setPaths(files);
                    transfer.setName(file.getName());
                    transfer.setSize(file.length());
                    transfer.setIndex(0);
                    transfer.setTotal(files.size());
                    response.setState(1);
                    response.setPayload(transfer);
                } catch (FileNotFoundException e) {
                    response.setState(3);
                    response.setPayload("文件未找到!");
                    e.printStackTrace();
                } catch (IOException e) {
                    response.setState(3);
                    response.setPayload("读取文件出错!");
                    e.printStackTrace();
                } finally {
                    // The finally block sends the result whether or not splitting succeeded, so
                    // the callback always receives a final message.
                    message.obj = response;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }
    /**
     * Fetches the rest of item into the file at savePath using ranged requests. Each request asks
     * for bytes from getWrittenBytes to getLastByteIndex, appends the body, reports state 1 with
     * item, and starts another request until isWrittenEnough. An append failure reports state 3
     * and stops. A request failure reports item.getContent() with state 3.
     */
    public void resumeDownload(FileItem2 item, String savePath, ResultCallback2 callback) {
        if(client==null) createClient();
        RequestParams params = new RequestParams();
        params.put("path", item.getPath());
        // The Range header stays on the shared client after this call, and postRequest removes it
        // before the next ordinary request.
        client.addHeader("Range", "bytes=" + item.getWrittenBytes() + "-" + item.getLastByteIndex());
        client.setURLEncodingEnabled(false);
        // Longer than postRequest's 5 s; configureClient restores 5 s on the next ordinary
        // request.
        client.setTimeout(60000);
        UbusResponse response = new UbusResponse();
        client.post(router.getDownloadUrl(), params, new com.taltazo.manager.base.ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    item.appendToFile(savePath, responseBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    response.setState(3);
                    callback.onResult(response);
                    return;
                }
                response.setState(1);
                response.setPayload(item);
                callback.onResult(response);
                if(!item.isWrittenEnough()) {
                    resumeDownload(item, savePath, callback);
                }
            }
            @Override
            public void onProgress(int statusCode, int totalSize) {
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                item.getContent().setState(3);
                callback.onResult(item.getContent());

            }
        });
    }
    /**
     * Works like resumeDownload but keeps the data in memory. The range starts at the content
     * length already received, and each body is appended to item.getContent(). Requests repeat
     * until isComplete, and the content is then reported with state 1.
     */
    public void downloadFile(FileItem2 item, ResultCallback2 callback) {
        if(client==null) createClient();
        RequestParams params = new RequestParams();
        params.put("path", item.getPath());
        client.addHeader("Range", "bytes=" + item.getContentLength() + "-" + item.getLastByteIndex());
        client.setURLEncodingEnabled(false);
        client.setTimeout(8000);
        client.post(router.getDownloadUrl(), params, new com.taltazo.manager.base.ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                item.getContent().appendData(responseBody);
                if(!item.isComplete())  {
                   //start a new request
                    downloadFile(item, callback);
                } else {
                    item.getContent().setState(1);
                    callback.onResult(item.getContent());
                }
            }
            @Override
            public void onProgress(int statusCode, int totalSize) {
                super.onProgress(statusCode, totalSize);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                item.getContent().setState(3);
                callback.onResult(item.getContent());
            }
        });
    }
    public void requestFileInfo(FileItem2 item, ResultCallback2 callback) {
        RequestParams params = new RequestParams();
        addAccessToken(params);
        params.put("filename", item.getPath());
        postRequest(router.getEditUrl(), params, callback);
    }
    public void saveFileContent(FilePayload filePayload, ResultCallback2 callback) {
        RequestParams params = new RequestParams();
        addAccessToken(params);
        params.put("path", filePayload.getFilename());
        params.put("charset", filePayload.getCharset());
        params.put("filestr", filePayload.getContent2());
        postRequest(router.getSaveUrl(), params, callback);
    }
    public void getSystemInfo(String path, ResultCallback2 callback) {
        RequestParams params = new RequestParams();
        addAccessToken(params);
        params.put("path", path);
        postRequest(router.getPathListUrl(), params, callback);
    }
    public void createFolder(String path, ResultCallback2 callback) {
        RequestParams params = new RequestParams();
        addAccessToken(params);
        params.put("path", path);
        postRequest(router.getMkdirUrl(), params, callback);
    }
    public void createFile(String path, ResultCallback2 callback) {
        RequestParams params = new RequestParams();
        addAccessToken(params);
        params.put("path", path);
        postRequest(router.getMkfileUrl(), params, callback);
    }
    public void renameFile(FileItem2 item, String newName, ResultCallback2 callback) {
        RequestParams params = new RequestParams();
        addAccessToken(params);
        params.put("path", item.getPath());
        params.put("rnameTo", newName);
        postRequest(router.getRenameUrl(), params, callback);
    }
    /**
     * dataArr is a JSON array of {type, path} objects, here holding one entry for item.
     * transferFile and deleteFiles send the same shape.
     */
    public void compressFiles(FileItem2 item, ResultCallback2 callback) {
        try {
            RequestParams params = new RequestParams();
            addAccessToken(params);
            params.put("fileType", "zip");
            //compose items
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("type", item.getType());
            obj.put("path", item.getPath());
            array.put(obj);
            params.put("dataArr", array);
            postRequest(router.getZipUrl(), params, callback);
        } catch (JSONException e) {
            UbusResponse response = new UbusResponse();
            response.setState(3);
            callback.onResult(response);
            e.printStackTrace();
        }
    }
    public void extractFile(FileItem2 item, ResultCallback2 callback) {
        RequestParams params = new RequestParams();
        addAccessToken(params);
        params.put("path", item.getPath());
        params.put("toThis", 1);
        postRequest(router.getUnzipUrl(), params, callback);
    }
    public void transferFile(FileItem2 item, String path, ResultCallback2 callback) {
        // A null item sends nothing and calls no callback.
        if(item!=null) {
            try {
                RequestParams params = new RequestParams();
                addAccessToken(params);
                params.put("path", path);
                //compose items
                JSONArray array = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("type", item.getType());
                obj.put("path", item.getPath());
                array.put(obj);
                params.put("dataArr", array);
                // writeMode 0 selects the copy URL. Any other value selects the cut URL, which
                // moves the item to path.
                if (item.getWriteMode() == 0) {
                    postRequest(router.getCopyDragUrl(), params, callback);
                } else {
                    postRequest(router.getCutDragUrl(), params, callback);
                }
            } catch (JSONException e) {
                UbusResponse response = new UbusResponse();
                response.setState(3);
                callback.onResult(response);
                e.printStackTrace();
            }
        }
    }
    public void deleteFiles(FileItem2 item, ResultCallback2 callback) {
        try {
            RequestParams params = new RequestParams();
            addAccessToken(params);
            //compose items
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("type", item.getType());
            obj.put("path", item.getPath());
            array.put(obj);
            params.put("dataArr", array);
            // shiftDelete 1 is sent with every delete request.
            params.put("shiftDelete", 1);
            postRequest(router.getPathDeleteUrl(), params, callback);
        } catch (JSONException e) {
            UbusResponse response = new UbusResponse();
            response.setState(3);
            callback.onResult(response);
            e.printStackTrace();
        }
    }
    private void addAccessToken(RequestParams params) {
        // The token is added only when it is non-empty and not the literal "ok"; a stored "ok"
        // sends no accessToken field.
        if(router.getToken().length()>0&&!router.getToken().equals("ok")) {
            params.put("accessToken", router.getToken());
        }
    }
    /**
     * Posts with no parameters, not even the token, to the logout URL and reports the reply.
     */
    public void fetchStatus(ResultCallback2 callback) {
        RequestParams params = new RequestParams();
        postRequest(router.getLogoutUrl(), params, callback);
    }
    public void login(ServerConfig2 config, ResultCallback2 callback) {
        // Stored before the request so that postRequest can recognise this login URL and keep the
        // reply headers.
        router = config;
        RequestParams params = new RequestParams();
        params.put("isAjax", 1);
        params.put("name", config.getUser());
        params.put("password", config.getPassword());
        Logger.log("connect:", config.getLoginUrl());
        postRequest(router.getLoginUrl(), params, callback);
    }
    /**
     * Uploads one chunk, then advances the index and calls itself until transfer.isLast().
     * Each chunk is copied under the original file name in the same directory and the chunk path
     * is deleted. The copy is deleted after the reply, so at most one renamed file exists at a
     * time.
     */
    public void uploadChunk(final FileTransfer transfer, final String path, final ResultCallback2 callback) {
        // One response object is reused for every progress update and for this chunk's final
        // result, so a callback that keeps it will see later changes.
        final UbusResponse response = new UbusResponse();
        try {
            String subPath = transfer.getPaths().get(transfer.getIndex());
            //rename the file
            File sub = new File(subPath);
            FileUtil.copyFile(subPath, sub.getParent() + "/" + transfer.getName());
            sub.delete();
            sub = new File(sub.getParent() + "/" + transfer.getName());
            // Removing Content-Type keeps the JSON type set by configureClient off this multipart
            // request. postRequest puts it back before the next ordinary call.
            client.removeHeader("Content-Type");
            RequestParams params = new RequestParams();
            params.put("upload_to", path);
            params.put("name", transfer.getName());
            // size is the whole file's length, chunks the total count and chunk the zero-based
            // index. The second of three chunks sends chunks 3 and chunk 1.
            params.put("size", transfer.getSize());
            params.put("chunks", transfer.getTotal());
            params.put("chunk", transfer.getIndex());
            params.put("file", sub);
            // Kept on transfer so that the reply handlers can delete the renamed copy.
            transfer.setFile(sub);
            Logger.log("chunk:", transfer.getIndex()+"", transfer.getTotal()+"", transfer.getPaths().size()+"", transfer.getName());
            client.setTimeout(10000);
            client.post(router.getUploadUrl(), params, new com.taltazo.manager.base.ResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (transfer.getFile() != null) transfer.getFile().delete();
                    response.setState(1);
                    try {
                        Logger.log("contents:", new String(responseBody));
                        response.parse(new JSONObject(new String(responseBody)));
                    } catch (JSONException e) {
                        response.setState(3);
                        e.printStackTrace();
                    }
                    callback.onResult(response);
                    // The next chunk starts only after this reply has been reported, so chunks go
                    // out one at a time in index order.
                    if(!transfer.isLast()) {
                        transfer.setIndex(transfer.getIndex()+1);
                        uploadChunk(transfer, path, callback);
                    }
                }
                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    response.setState(1);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("code", true);
                        // Percent of this request's body sent so far, or -1 when the total is
                        // unknown. For example, 5242880 of 20971520 bytes gives 25.0.
                        obj.put("progress", totalSize>0?bytesWritten*1.0/totalSize*100:-1.0);
                        response.parse(obj);
                        callback.onResult(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed chunk ends the sequence, and no later chunk is sent.
                    response.setState(3);
                    callback.onResult(response);
                    //delete the file
                    if (transfer.getFile() != null) transfer.getFile().delete();
                }
            });
        } catch (Exception e) {
            // Any exception while preparing, such as an index past the list, is reported as state
            // 1 with code true and the not-found text in data, not as state 3.
            e.printStackTrace();
            response.setState(1);
            try {
                JSONObject obj = new JSONObject();
                obj.put("code", true);
                obj.put("data", "文件未找到!");
                response.parse(obj);
                callback.onResult(response);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
    /**
     * Sends file whole as a single multipart request. Replies and progress are handled as in
     * uploadChunk, but there are no chunk fields and no renaming.
     */
    public void uploadSingleFile(File file, String folderPath, final ResultCallback2 callback) {
        final UbusResponse response = new UbusResponse();
        try {
            client.removeHeader("Content-Type");
            RequestParams params = new RequestParams();
            params.put("upload_to", folderPath);
            params.put("name", file.getName());
            params.put("file", file);
            client.setTimeout(10000);
            client.post(router.getUploadUrl(), params, new com.taltazo.manager.base.ResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    response.setState(1);
                    try {
                        Logger.log("contents:", new String(responseBody));
                        response.parse(new JSONObject(new String(responseBody)));
                    } catch (JSONException e) {
                        response.setState(3);
                        e.printStackTrace();
                    }
                    callback.onResult(response);
                }
                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    response.setState(1);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("code", true);
                        obj.put("progress", totalSize>0?bytesWritten*1.0/totalSize*100:-1.0);
                        response.parse(obj);
                        callback.onResult(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    response.setState(3);
                    callback.onResult(response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            response.setState(1);
            try {
                JSONObject obj = new JSONObject();
                obj.put("code", true);
                obj.put("data", "文件未找到!");
                response.parse(obj);
                callback.onResult(response);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
    /**
     * Shared path for the form requests. It makes sure the client exists, turns off URL encoding,
     * drops any Range header left by a download, and restores the default headers and timeout
     * before posting params to action.
     */
    private void postRequest(String action, RequestParams params, ResultCallback2 c) {
        final String url = action;
        final ResultCallback2 callback = c;
         if(client==null) createClient();
        client.setURLEncodingEnabled(false);
        client.removeHeader("Range");
        configureClient();
        client.post(action, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            // Each request gets its own response object, created together with its handler.
            UbusResponse response = new UbusResponse();
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                 // Only replies to a URL containing the login URL add their headers to
                 // responseHeaders.
                 if(url.contains(router.getLoginUrl())){
                     Collections.addAll(responseHeaders, headers);
                }
                // A null callback is allowed, in which case the reply is ignored apart from the
                // login headers.
                if(callback!=null) {
                    response.setState(1);
                    response.setStatus(statusCode);
                    try {
                        Logger.log("contents:",  new String(responseBody));
                        // A body that is not a JSON object turns the result into state 3, but the
                        // HTTP status is still kept.
                        response.parse(new JSONObject(new String(responseBody)));
                    } catch (JSONException e) {
                        response.setState(3);
                        e.printStackTrace();
                    }
                    callback.onResult(response);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(callback!=null) {
                    response.setStatus(statusCode);
                    response.setState(3);
                    callback.onResult(response);
                }
            }
        });
    }
    /**
     * Cancels all requests, interrupting running ones, clears credentials and headers, and drops
     * the client. postRequest and the download methods create a new client, but uploadChunk and
     * uploadSingleFile expect one to exist already.
     */
    public void close() {
        client.cancelAllRequests(true);
        client.clearCredentialsProvider();
        client.removeAllHeaders();
        client = null;
    }
}
