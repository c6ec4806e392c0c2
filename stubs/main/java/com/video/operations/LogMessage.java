package com.video.operations;

/**
 * Stand-in for the FFmpeg wrapper library's log message: one line that FFmpeg printed.
 */
public class LogMessage {
    private final String text;

    public LogMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
