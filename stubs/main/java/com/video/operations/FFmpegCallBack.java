package com.video.operations;

/**
 * Stand-in for the FFmpeg wrapper library's callback (com.video.operations, no published source
 * here). CallBackOfQuery calls process on its worker thread for each line FFmpeg prints, and
 * exactly one of success, failed or cancel on the main thread when the run ends.
 */
public interface FFmpegCallBack {
    void process(LogMessage logMessage);

    /**
     * Progress statistics; this stand-in never reports any, so the default does nothing.
     */
    default void statisticsProcess(Statistics statistics) {
    }

    void success();

    void cancel();

    void failed();
}
