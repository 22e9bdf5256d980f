package app.audio.playback

import app.log.LogUtil
import kotlinx.coroutines.CoroutineScope

internal class SendAudio(
    private val player: AudioPlayer,
    private val data: ByteArray) : suspend (CoroutineScope) -> Unit {

    /**
     * Throws NullPointerException when the player has no resampler.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        player.resampler!!.send(data)
        LogUtil.log("AudioPlayer", "send ${data}")
    }
}
