/*
 * Turns speech-recognition engine callbacks into three calls on a RecogCallBack: the final text,
 * the volume percentage, and a 0/1 error flag. Along the way it keeps a numeric status. Ready,
 * begin and end set it to 3, 4 and 5, every finishing, error or NLU callback sets 6, and exit
 * returns it to the initial 2. Partial results and the offline load events are received but do
 * nothing.
 */
package com.hyphenate.easeui.utils;

import com.prirarix.baselib.util.LogUtils;
import com.prirarix.calendar.recog.IRecogListener;
import com.prirarix.calendar.recog.RecogResult;

public class AIServiceRecogListener implements IRecogListener {
    private AIServiceRecogListener.RecogCallBack recogCallBack;
    /**
     * Starts at 2, and onAsrExit sets it back to 2. Subclasses can read it because it is
     * protected.
     */
    protected int status = 2;
    private static final String TAG = "AIServiceRecogListener";

    public AIServiceRecogListener(AIServiceRecogListener.RecogCallBack recogCallBack) {
        this.recogCallBack = recogCallBack;
    }

    public interface RecogCallBack {
        void onErrorRecog(int errorType);

        void onVolumeChange(int percentage);

        void onSuccessResult(String text);
    }

    @Override
    public void onAsrReady() {
        status = 3;
    }

    @Override
    public void onAsrBegin() {
        status = 4;
    }

    @Override
    public void onAsrEnd() {
        status = 5;
    }

    @Override
    public void onAsrPartialResult(String[] results, RecogResult recogResult) {

    }

    @Override
    public void onAsrFinalResult(String[] results, RecogResult recogResult) {
        status = 6;
        // Only the first string of recogResult.results is forwarded. The results argument is not
        // consulted.
        String message = recogResult.results[0];
        LogUtils.debug(TAG, "识别结果： " + message);
        recogCallBack.onSuccessResult(message);
    }

    @Override
    public void onAsrFinish(RecogResult recogResult) {
        status = 6;
    }

    @Override
    public void onAsrFinishError(int errorType, int errorSubType, String errorMessage, String descMessage, RecogResult recogResult) {
        status = 6;
        LogUtils.debug(TAG, "识别错误：------   " + errorType
                + "   ------   " + errorSubType
                + "   ------   " + errorMessage
                + "   ------   " + descMessage
                + "   ------   " + recogResult.rawResult);
        //isVoiceError 代表是否可以判定为语音识别错误，可以触发报错界面
        //只有当识别接口错误，码为 2100 时才显示出错
        boolean isVoiceError = false;
        // Reports 1 only for type 2 with sub-type 2100, e.g. (2, 2100) gives 1, while (2, 3001) or
        // (1, 2100) give 0.
        if (errorType == 2 && errorSubType == 2100) {
            isVoiceError = true;
        }
        // Status is already 6 before the callback runs, so the callback sees the session as
        // finished.
        recogCallBack.onErrorRecog(isVoiceError ? 1 : 0);
    }

    @Override
    public void onAsrLongFinish() {
        status = 6;
    }

    @Override
    public void onAsrVolume(int volumePercent, int volume) {
        LogUtils.log(TAG, "音量百分比" + volumePercent + " ; 音量" + volume);
        // Only the percentage is passed on. The raw volume value is only logged.
        recogCallBack.onVolumeChange(volumePercent);
    }

    @Override
    public void onAsrAudio(byte[] data, int offset, int length) {
        // Copies only when the slice is not the whole array. For example, offset 0 with length
        // equal to data.length reuses data, while offset 4 makes a fresh array of length bytes.
        // The copy only feeds the logged length.
        if (offset != 0 || data.length != length) {
            byte[] newData = new byte[length];
            System.arraycopy(data, offset, newData, 0, length);
            data = newData;
        }
        LogUtils.log(TAG, "音频数据回调, length:" + data.length);
    }

    @Override
    public void onAsrExit() {
        status = 2;
    }

    @Override
    public void onAsrOnlineNluResult(String nluResult) {
        status = 6;
    }

    @Override
    public void onOfflineLoaded() {

    }

    @Override
    public void onOfflineUnLoaded() {

    }

}
