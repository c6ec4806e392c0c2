/*
 * Labels a TextSeekBar by passing each progress change, with a fixed band number, to
 * Mp3CutterActivity.setBandLevel and showing the string it returns.
 */
package com.lanlevio.tech.mp3.converter.view.seekbar;

import com.lanlevio.tech.mp3.converter.activity.Mp3CutterActivity;

public class TextSeekProgress implements TextSeekBar.TextSeekBarProgress {

    public final Mp3CutterActivity mp3CutterActivity;
    public final short             band;

    public TextSeekProgress(Mp3CutterActivity activity, short band) {
        mp3CutterActivity = activity;
        this.band = band;
    }

    public final String onTextSeekBarProgress(
            TextSeekBar seekBar, int progress, boolean fromUser) {
        return mp3CutterActivity.setBandLevel(band, seekBar, progress, fromUser);
    }
}
