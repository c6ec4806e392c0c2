/*
 * Answers Equalizer, BassBoost and PresetReverb from fixed values instead of a device's effect
 * engine, MediaMetadataRetriever from Device's ffprobe facts, and VideoView with a MediaPlayer of
 * its own. Parameters are read in native byte order.
 */
package com.lanlevio.tech.host;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Stands in for the device's parts of android.media that Robolectric leaves out: the audio
 * effects' engine, the metadata reader's decoder and VideoView's player. Listed as shadows in
 * src/test/resources/robolectric.properties, so the start and every test use them.
 */
public final class DeviceShadows {
    private static final ByteOrder ORDER = ByteOrder.nativeOrder();

    private DeviceShadows() {
    }

    /**
     * The platform's five-band equalizer: its centre frequencies and band ranges (mHz), levels of
     * -1500..1500 mB and its ten presets (levels in dB). Set levels are kept.
     */
    @Implements(Equalizer.class)
    public static class EqualizerShadow extends ShadowAudioEffect {
        private static final int[] CENTER = {60000, 230000, 910000, 3600000, 14000000};
        private static final int[] TOP = {120000, 460000, 1800000, 7000000, 20000000};
        private static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk",
                "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
        /**
         * The preset band levels are a fixed table here; on a device each preset's levels come
         * from that device's own effect implementation.
         */
        private static final int[][] LEVELS = {{3, 0, 0, 0, 3}, {5, 3, -2, 4, 4}, {6, 0, 2, 4, 1},
                {0, 0, 0, 0, 0}, {3, 0, 0, 2, -1}, {4, 1, 9, 3, 0}, {5, 3, 0, 1, 3}, {4, 2, -2, 2, 5},
                {-1, 2, 5, 1, -2}, {5, 3, -1, 3, 5}};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            ByteBuffer p = parameter.order(ORDER);
            int i = p.limit() > 4 ? p.getInt(4) : 0;
            ByteBuffer value = ByteBuffer.allocate(32).order(ORDER);
            switch (p.getInt(0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    value.putShort((short) CENTER.length);
                    break;
                case Equalizer.PARAM_LEVEL_RANGE:
                    value.putShort((short) -1500).putShort((short) 1500);
                    break;
                case Equalizer.PARAM_BAND_LEVEL:
                    value.putShort((short) 0);
                    break;
                case Equalizer.PARAM_CENTER_FREQ:
                    value.putInt(CENTER[i]);
                    break;
                case Equalizer.PARAM_BAND_FREQ_RANGE:
                    value.putInt(i == 0 ? 30000 : TOP[i - 1] + 1).putInt(TOP[i]);
                    break;
                case Equalizer.PARAM_GET_BAND:
                    short band = 0;
                    while (band < TOP.length - 1 && i > TOP[band]) {
                        band++;
                    }
                    value.putShort(band);
                    break;
                case Equalizer.PARAM_CURRENT_PRESET:
                    value.putShort((short) -1);
                    break;
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    value.putShort((short) PRESETS.length);
                    break;
                case Equalizer.PARAM_GET_PRESET_NAME:
                    value.put(PRESETS[i].getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0);
                    break;
                default:
                    return Optional.empty();
            }
            value.flip();
            return Optional.of(value);
        }

        /** Choosing a preset sets its band levels, as the device's equalizer does. */
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            if (ByteBuffer.wrap(param).order(ORDER).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
                short preset = ByteBuffer.wrap(value).order(ORDER).getShort(0);
                for (int band = 0; band < CENTER.length; band++) {
                    byte[] key = ByteBuffer.allocate(8).order(ORDER)
                            .putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array();
                    short level = (short) (LEVELS[preset][band] * 100);
                    super.native_setParameter(8, key, 2, ByteBuffer.allocate(2).order(ORDER).putShort(level).array());
                }
            }
            return super.native_setParameter(psize, param, vsize, value);
        }
    }

    /** The device's bass boost: strength is supported and starts at 0. */
    @Implements(BassBoost.class)
    public static class BassBoostShadow extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            int p = parameter.order(ORDER).getInt(0);
            if (p == BassBoost.PARAM_STRENGTH_SUPPORTED) {
                return Optional.of(ByteBuffer.allocate(4).order(ORDER).putInt(0, 1));
            }
            return p == BassBoost.PARAM_STRENGTH ? Optional.of(ByteBuffer.allocate(2)) : Optional.empty();
        }
    }

    /** The device's preset reverb: it starts at PRESET_NONE. */
    @Implements(PresetReverb.class)
    public static class PresetReverbShadow extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            return parameter.order(ORDER).getInt(0) == PresetReverb.PARAM_PRESET
                    ? Optional.of(ByteBuffer.allocate(2)) : Optional.empty();
        }
    }

    /** The device's metadata reader: it answers with ffprobe's facts of the source's file. */
    @Implements(MediaMetadataRetriever.class)
    public static class MetadataRetrieverShadow extends ShadowMediaMetadataRetriever {
        /**
         * Only duration, has-audio, sample rate, has-video, width and height are set here; a
         * device's retriever also reports keys such as title or artist when the file carries them.
         */
        @Override
        public void setDataSource(DataSource source) {
            Device.Facts facts = Device.probe(Device.fileOf(source));
            if (facts != null) {
                if (facts.durationMs != null) {
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + facts.durationMs);
                }
                if (facts.audio) {
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_SAMPLERATE, "" + facts.sampleRate);
                }
                if (facts.video) {
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + facts.width);
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + facts.height);
                }
            }
            super.setDataSource(source);
        }
    }

    /**
     * The device's VideoView opens its video in a MediaPlayer and calls the prepared listener with
     * it once the player is prepared.
     */
    @Implements(VideoView.class)
    public static class VideoViewShadow extends ShadowVideoView {
        @RealObject
        private VideoView view;

        @Implementation
        @Override
        protected void setVideoURI(Uri uri) {
            super.setVideoURI(uri);
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(view.getContext(), uri);
            } catch (Exception e) {
                // The device shows its "Can't play this video" dialog: nothing gets prepared.
                return;
            }
            player.setOnPreparedListener(mp -> {
                setDuration(mp.getDuration());
                if (getOnPreparedListener() != null) {
                    getOnPreparedListener().onPrepared(mp);
                }
            });
            player.prepareAsync();
        }
    }
}
