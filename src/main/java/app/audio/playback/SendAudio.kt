package app.audio.playback

import app.log.LogUtil
import kotlinx.coroutines.CoroutineScope

internal class SendAudio(
    private val player: AudioPlayer,
    private val data: ByteArray) : suspend (CoroutineScope) -> Unit {

    /**
     * Throws NullPointerException when the player has no data channel.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        player.dataChannel!!.send(data)
        LogUtil.log("AudioPlayer", "send ${data}")
    }
}
