package com.lanlevio.tech.mp3.converter.view.videoRange;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

/**
 * Strip of square video frames, side by side across the view's width. Each slot is as wide as
 * the view is high and shows the frame at the middle of its share of the duration. Frames are
 * taken on a background thread once both the video and the size are known.
 */
public class TimeLineView extends View {

    private Uri videoUri;
    /** One frame per slot; a null slot draws nothing. Replaced whole by each load. */
    private volatile Bitmap[] frames = new Bitmap[0];

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri videoUri) {
        this.videoUri = videoUri;
        loadFrames();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        loadFrames();
    }

    private void loadFrames() {
        final int size = getHeight();
        if (videoUri == null || size == 0) {
            return;
        }
        final Uri uri = videoUri;
        final Bitmap[] slots = new Bitmap[(getWidth() + size - 1) / size];
        frames = slots;
        invalidate();
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(getContext(), uri);
                long durationUs = Long.parseLong(
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                for (int i = 0; i < slots.length; i++) {
                    Bitmap frame = retriever.getFrameAtTime(durationUs * (2 * i + 1) / (2 * slots.length));
                    if (frame != null) {
                        slots[i] = ThumbnailUtils.extractThumbnail(frame, size, size,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        postInvalidate();
                    }
                }
            } catch (RuntimeException e) {
                // An unreadable video or one without a duration leaves the strip empty.
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap[] slots = frames;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                canvas.drawBitmap(slots[i], i * getHeight(), 0, null);
            }
        }
    }
}
