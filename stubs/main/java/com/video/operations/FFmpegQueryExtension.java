package com.video.operations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Stand-in for the FFmpeg wrapper library's query builders. Each returns the arguments of one
 * ffmpeg run (without the leading "ffmpeg"), for CallBackOfQuery. Times are seconds; the output
 * format follows the output path's extension.
 */
public class FFmpegQueryExtension {

    public static String[] cutAudio(String inputPath, String outputPath, String startTime, String endTime) {
        return query(range(inputPath, startTime, endTime), outputPath);
    }

    /**
     * An .mp4 output keeps the video; any other extension takes the audio only.
     */
    public static String[] videoToAudio(String inputPath, String outputPath, String startTime, String endTime) {
        ArrayList<String> args = range(inputPath, startTime, endTime);
        if (!outputPath.toLowerCase(Locale.US).endsWith(".mp4")) {
            args.add("-vn");
        }
        return query(args, outputPath);
    }

    /**
     * Mixes the first two inputs at the given volumes; duration is "longest" or "shortest".
     */
    public static String[] mixAudios(ArrayList<Paths> inputAudioList, String volumeFirst, String volumeSecond,
                                     String duration, String outputPath) {
        ArrayList<String> args = inputs(inputAudioList);
        args.add("-filter_complex");
        args.add("[0:a]volume=" + volumeFirst + "[a0];[1:a]volume=" + volumeSecond
                + "[a1];[a0][a1]amix=inputs=2:duration=" + duration);
        return query(args, outputPath);
    }

    /**
     * Joins the inputs in list order, re-encoded, so they may differ in format and rate. The
     * concat filter has no duration option, so duration is not used.
     */
    public static String[] mergeAudios(ArrayList<Paths> inputAudioList, String duration, String outputPath) {
        ArrayList<String> args = inputs(inputAudioList);
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < inputAudioList.size(); i++) {
            filter.append('[').append(i).append(":a]");
        }
        filter.append("concat=n=").append(inputAudioList.size()).append(":v=0:a=1");
        args.add("-filter_complex");
        args.add(filter.toString());
        return query(args, outputPath);
    }

    /**
     * Shifts the pitch by tone semitones. Tempo changes the duration only; speed changes duration
     * and pitch together, like a faster playback. An empty tempo or speed means 1.0.
     */
    public static String[] changeAudioPitch(String inputPath, String outputPath, String startTime, String endTime,
                                            float tone, String tempo, String speed) {
        double speedFactor = factor(speed);
        double pitch = Math.pow(2, tone / 12.0) * speedFactor;
        ArrayList<String> args = range(inputPath, startTime, endTime);
        args.add("-af");
        args.add(String.format(Locale.US, "rubberband=tempo=%.4f:pitch=%.4f", factor(tempo) * speedFactor, pitch));
        return query(args, outputPath);
    }

    /**
     * One peak filter per band: centre frequency (Hz), width (Hz) and gain (dB) at the same
     * index. With no bands the range is only cut.
     */
    public static String[] trimAudioWithEqualizer(String inputPath, String outputPath, String startTime, String endTime,
                                                  int[] arrayFrequency, int[] arrayBandWidth, int[] arrayGainValue) {
        ArrayList<String> args = range(inputPath, startTime, endTime);
        if (arrayFrequency.length > 0) {
            StringBuilder filter = new StringBuilder();
            for (int i = 0; i < arrayFrequency.length; i++) {
                if (i > 0) {
                    filter.append(',');
                }
                filter.append("equalizer=f=").append(arrayFrequency[i]).append(":t=h:w=").append(arrayBandWidth[i])
                        .append(":g=").append(arrayGainValue[i]);
            }
            args.add("-af");
            args.add(filter.toString());
        }
        return query(args, outputPath);
    }

    public static String[] changeAudioFormat(String inputPath, String outputPath) {
        ArrayList<String> args = start();
        args.add("-i");
        args.add(inputPath);
        return query(args, outputPath);
    }

    private static ArrayList<String> start() {
        return new ArrayList<>(Arrays.asList("-y", "-hide_banner", "-nostdin"));
    }

    /**
     * Reads only [startTime, endTime] of the input.
     */
    private static ArrayList<String> range(String inputPath, String startTime, String endTime) {
        ArrayList<String> args = start();
        args.addAll(Arrays.asList("-ss", startTime, "-to", endTime, "-i", inputPath));
        return args;
    }

    private static ArrayList<String> inputs(ArrayList<Paths> inputAudioList) {
        ArrayList<String> args = start();
        for (Paths paths : inputAudioList) {
            args.add("-i");
            args.add(paths.getFilePath());
        }
        return args;
    }

    private static String[] query(ArrayList<String> args, String outputPath) {
        args.add(outputPath);
        return args.toArray(new String[0]);
    }

    private static double factor(String value) {
        return value.isEmpty() ? 1.0 : Double.parseDouble(value);
    }
}
