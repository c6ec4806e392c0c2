/*
 * Plays several sounds together, keeping one ExoPlayer per Sounds entry in a map keyed by the
 * sound. initExoPlayer builds and prepares a player for each list entry, then notifies the
 * listener. playSound only starts playback and applies each sound's volume once the map is filled,
 * so on an empty map it only builds players. pause, stopSound and stopPlaying work on the map, and
 * stopPlaying releases and clears every entry, so the next playSound rebuilds. A per-sound
 * completion listener tears everything down and calls onComplete when that sound ends.
 */
package com.lanlevio.tech.mp3.converter.Utility

import android.content.Context
import android.net.Uri
import com.lanlevio.tech.mp3.converter.mInterface.ExpoListener
import com.lanlevio.tech.mp3.converter.model.Sounds
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.video.operations.Utility.logCatMsg

class ExoHelper(context: Context, soundsList: ArrayList<Sounds>, mExpoListener: ExpoListener) {

    var context: Context? = context
    var soundsList: ArrayList<Sounds>? = soundsList
    var mExpoListener: ExpoListener? = mExpoListener

    /**
     * Empty before initExoPlayer and after stopPlaying; playSound relies on that emptiness to
     * decide whether to build players or start them.
     */
    private val exoPlayers: MutableMap<Sounds, SimpleExoPlayer> = mutableMapOf()

    private fun initializeExoPlayer(context: Context, uri: Uri): SimpleExoPlayer {
        // Turns repeat off and re-applies the player's own current attributes with the false flag,
        // so audio focus is not handled. It then prepares a progressive source for the uri, which
        // only starts loading; readiness comes later.
        val player = SimpleExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_OFF
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(audioAttributes.contentType)
                    .setFlags(audioAttributes.flags)
                    .setUsage(audioAttributes.usage)
                    .build(),
                false
            )

        }
        val ua = Util.getUserAgent(context, context.packageName)
        val audioSource = ProgressiveMediaSource.Factory(DefaultDataSourceFactory(context, ua)).createMediaSource(uri)
        player.prepare(audioSource)
        return player
    }

    fun initExoPlayer() {
        // builds one prepared player per sound
        for (index in soundsList!!.indices) {
            // If the same Sounds object is listed twice, the second player overwrites the first
            // entry.
            exoPlayers[soundsList!![index]] = initializeExoPlayer(context!!, soundsList!![index].uri)
        }
        mExpoListener?.onInitializingComplete()
    }

    fun playSound() {

        logCatMsg("exoplayer size ${exoPlayers.size}")
        // For example, the first call only fills the map and a second call actually plays.
        if (exoPlayers.isEmpty()) {
            initExoPlayer()
        } else {
            for (i in soundsList!!.indices) {
                val volume=soundsList!![i].volume
                val sounds = soundsList!![i]
                // Sounds removed by stopSound have no entry, so the safe calls skip them.
                exoPlayers[sounds]?.playWhenReady = true
                setVolume(sounds, volume)
            }
        }

    }

    fun setVolume(sound: Sounds, volume: Float) {
        exoPlayers[sound]?.volume = volume
    }

    /**
     * Drops the sound's player from the map and releases it; playSound ignores that sound until
     * the map is emptied and rebuilt.
     */
    fun stopSound(sound: Sounds) {
        exoPlayers[sound]?.stop()
        exoPlayers[sound]?.playWhenReady = false
        exoPlayers.remove(sound)?.release()
    }

    /**
     * Players stay prepared, so a later playSound resumes them by setting playWhenReady again.
     */
    fun pause() {
        logCatMsg("pause...")
        isPause = true
        for (exoPlayer in exoPlayers.values) {
            exoPlayer.playWhenReady = false
        }

    }

    private var isPause = false
    /**
     * True if any player has playWhenReady set, which reflects requested playback, not whether
     * audio is buffered or audible.
     */
    fun isPlaying(): Boolean {
        var isPlaying = false
        for (exoPlayer in exoPlayers.values) {
            if (exoPlayer.playWhenReady) {
                isPlaying = true
            }
        }
        return isPlaying

    }

    fun stopPlaying() {
        logCatMsg("stop playing...")
        isPause = false
        for (exoPlayer in exoPlayers.values) {
            exoPlayer.stop()
            exoPlayer.playWhenReady = false
            exoPlayer.release()
        }
        exoPlayers.clear()
    }

    /**
     * Must follow initExoPlayer, since a sound without a player gets no listener. When this sound
     * reaches STATE_ENDED, every player is released before onComplete fires.
     */
    fun setAudioCompleteListener(sound: Sounds) {
        exoPlayers[sound]?.addListener(object : Player.EventListener {

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    stopPlaying()
                    mExpoListener?.onComplete()
                }
            }

        })
    }
}
