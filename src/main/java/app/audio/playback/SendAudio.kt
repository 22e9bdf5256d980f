package app.audio.playback

import app.log.LogUtil

internal class SendAudio(
    private val player: AudioPlayer,
    private val data: ByteArray) {

    /**
     * Throws NullPointerException when the player has no resampler.
     */
    suspend operator fun invoke(){
        player.resampler!!.send(data)
        LogUtil.log("AudioPlayer", "send ${data}")
    }
}
