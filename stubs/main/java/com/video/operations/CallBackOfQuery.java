package com.video.operations;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the FFmpeg wrapper library's runner. It runs the ffmpeg program on the PATH with the
 * query's arguments on a worker thread, passes each line it prints to process, and ends on the
 * main thread with success (exit code 0), failed (any other exit, or ffmpeg could not start) or
 * cancel (the worker was interrupted).
 */
public class CallBackOfQuery {

    public static void callQuery(AppCompatActivity context, String[] query, FFmpegCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> command = new ArrayList<>();
                command.add("ffmpeg");
                command.addAll(Arrays.asList(query));
                Process process = null;
                int exitCode;
                try {
                    process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            callBack.process(new LogMessage(line));
                        }
                    }
                    exitCode = process.waitFor();
                } catch (InterruptedException e) {
                    process.destroy();
                    context.runOnUiThread(callBack::cancel);
                    return;
                } catch (IOException e) {
                    exitCode = -1;
                }
                context.runOnUiThread(exitCode == 0 ? callBack::success : callBack::failed);
            }
        }).start();
    }
}
