package com.prirarix.calendar.recog;

/**
 * The events of one speech recognition session, in the order a recognizer gives them: ready,
 * begin, volume and audio while speaking, end, partial and final results, then finish (or an
 * error) and exit.
 */
public interface IRecogListener {

    void onAsrReady();

    void onAsrBegin();

    void onAsrEnd();

    void onAsrPartialResult(String[] results, RecogResult recogResult);

    void onAsrFinalResult(String[] results, RecogResult recogResult);

    void onAsrFinish(RecogResult recogResult);

    void onAsrFinishError(int errorType, int errorSubType, String errorMessage, String descMessage, RecogResult recogResult);

    /** The end of a long (continuous) recognition. */
    void onAsrLongFinish();

    void onAsrVolume(int volumePercent, int volume);

    void onAsrAudio(byte[] data, int offset, int length);

    void onAsrExit();

    void onAsrOnlineNluResult(String nluResult);

    void onOfflineLoaded();

    void onOfflineUnLoaded();
}
