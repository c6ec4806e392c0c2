package com.video.operations;

/**
 * Stand-in for the FFmpeg wrapper library's progress statistics. Callers only pass it on, so it
 * has no members.
 */
public class Statistics {
}
