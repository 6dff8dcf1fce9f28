/*
 * Handles a page request to upload a local video. It turns the localId parameter into a file path
 * and rejects a missing or empty id, a deleted cached file, an empty video server address and
 * clips shorter than five seconds. It then starts a chunked upload task. While the upload runs,
 * percentages go back through sendProgressResult. The server's JSON reply is parsed into the video
 * and snapshot paths sent by sendSucceedResult, and every failure path ends in sendFailedResult
 * instead.
 */
package com.prirarix.whistle.module.browser.sdk;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.VideoResponseBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.FileUploadTask;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.ServerAddress;
import com.prirarix.whistle.common.utils.FileUploader;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.browser.view.InnerBrowser;
import com.prirarix.whistle.module.videorecord.recordlib.utils.VideoUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 上传视频
 */
public class UploadVideoCommand extends BrowserCommand {

    /**
     * 本地视频路径
     */
    private final String KEY_LOCAL_ID = "localId";

    /**
     * 服务文件URL
     */
    private final String KEY_SERVER_URL = "serverUrl";

    /**
     * 上传进度是否显示浮层
     */
    private final String KEY_SHOW_PROGRESSTIPS= "isShowProgressTips";

    /**
     * The callback name and call id are kept by the base command and tie each progress, success or
     * failure result to the page request it answers.
     */
    public UploadVideoCommand(BrowserProxy proxy, String callBack, String callId) {
        super(proxy, callBack, callId);
    }

    @Override
    public void execute(JSONObject paramsObject) {

        // Presence is checked separately from emptiness, so a missing key and an empty value give
        // different failure messages.
        if (!paramsObject.has(KEY_LOCAL_ID)) {
            sendFailedResult("localId 参数不存在！");
            return;
        }

        String  videoLocalId = paramsObject.optString(KEY_LOCAL_ID);
        if (TextUtils.isEmpty(videoLocalId)) {
            sendFailedResult("视频路径为空！");
            return;
        }
        if (videoLocalId.startsWith("wslocal://")){
            videoLocalId = videoLocalId.replace("wslocal://","");
            videoLocalId = videoLocalId.replace("&mediaType=image","").replace("&mediaType=video","");
            //根据wslocalxxxxxxxxx的id获取path路径
            videoLocalId = WhistleApplication.getInstance().localFileCache.getPath(videoLocalId);
            // Only cached ids get this existence check; a plain path goes straight on to the
            // server and duration checks.
            if (!new File(videoLocalId).exists()){
                sendFailedResult("无法上传，本地文件已删除！");
                return;
            }
        }

        final InnerBrowser context = proxy.getBrowser();
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResponse(HttpResponse2 httpResponse) {
                // The reply body is parsed only when data is present; otherwise the response's
                // error message, or an empty string, is reported as the failure.
                if (httpResponse.data != null) {
                    try {
                        Type type = new TypeToken<DataObject<VideoResponseBean>>() {
                        }.getType();
                        DataObject<VideoResponseBean> data = WhistleUtils.gson.fromJson((String) httpResponse.data, type);
                        VideoResponseBean videoRecord = data.getData();

                        // Status 3 is accepted alongside isOk, and both return the video and
                        // preview paths to the page.
                        if (data.isOk() || data.getStatus() == 3) {
                            String videoUrl = videoRecord.getVideo_vpath();
                            String previewUrl = videoRecord.getSnapshot_vpath();

                            JSONObject result = new JSONObject();
                            JsonUtils.put(result, "videoUrl", videoUrl);
                            JsonUtils.put(result, "previewUrl", previewUrl);
                            sendSucceedResult(result);
                        } else {
                            sendFailedResult("" + data.getMsg());
                        }
                    } catch (Exception e) {
                        // Any parse failure, or a null inner bean, becomes a failed result instead
                        // of escaping the callback.
                        sendFailedResult(e.getMessage());
                    }
                } else {
                    sendFailedResult(""
                            + (TextUtils.isEmpty(httpResponse.errorMsg) ? "" : "" + httpResponse.errorMsg));
                }
            }
        };


        FileUploader.UploadProgressListener progressListener = new FileUploader.UploadProgressListener() {
            @Override
            public void onProgress(int percent) {
                JSONObject result = new JSONObject();
                JsonUtils.put(result, "progress", percent);
                sendProgressResult(result);
            }
        };


        // The local rejections below call the same response callback directly, so the page
        // receives them through the same result path as server replies.
        String videoServer = ServerAddress.getVideoServer();
        if (TextUtils.isEmpty(videoServer)) {
            LogUtils.debug("------uploadVideo", "服务器地址不存在，无法上传！");
            responseCallback.onResponse(new HttpResponse2("服务器地址不存在，无法上传！"));
            return;
        }

        //时长小于5秒的返回
        long videoTime = VideoUtils.getDuration(videoLocalId);
        // The duration is divided with integer arithmetic, so a value of 4999 gives 4 and is
        // rejected, while 5000 gives 5 and passes.
        if (videoTime / 1000 < 5) {
            LogUtils.debug("------uploadVideo", "不支持时长少于5秒的视频！");
            responseCallback.onResponse(new HttpResponse2("不支持时长少于5秒的视频！"));
            MessageToast.showResId(context, R.string.core_video_time_at_least_5_s);
            return;
        }


        File file = new File(videoLocalId);
        long videoSize = file.length();
        // The MD5, a new random GUID and the chunk count describe the upload. Because the GUID is
        // new on each call, two calls for the same file send different guid_str values.
        String md5 = FileUtils.getFileMd5(file);
        String guId = UUID.randomUUID().toString();
        // 按 256KB 分块上传
        int videoBlobCount = (int) Math.ceil((double) videoSize / 262144.0);
        HashMap<String, String> videoParams = new HashMap<String, String>();
        videoParams.put("total_blob_num", String.valueOf(videoBlobCount));
        videoParams.put("md5_file_name", md5);
        videoParams.put("file_name", file.getName());
        videoParams.put("guid_str", guId);
        HttpResponse2 httpResponse = new HttpResponse2(videoServer, videoLocalId, videoParams, responseCallback);
        FileUploadTask httpRequest = new
                FileUploadTask(httpResponse, context, progressListener);

        // The task runs on the shared HTTP executor, so execute returns at once and results arrive
        // later through the two listeners.
        httpRequest.executeOnExecutor(HttpExecutor.EXECUTOR);
    }
}
