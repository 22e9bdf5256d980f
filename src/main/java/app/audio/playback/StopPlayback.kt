/*
 * Stops playback and waits for the playback coroutine to end before notifying the caller. Unless
 * the player is already STOPPED, it moves to STOPPING, a playing AudioTrack is stopped and
 * flushed, and an active playback job is cancelled.
 */
package app.audio.playback

import android.media.AudioTrack
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

/** 再生を停止し、再生タスクが終了するのを待つ。 */
internal class StopPlayback(
    private val player: AudioPlayer,
    private val finishListener: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (player.state != AudioPlayer.STOPPED) {
            player.state = AudioPlayer.STOPPING
            try {
                player.audioTrack?.apply {
                    if (this.playState == AudioTrack.PLAYSTATE_PLAYING) {
                        this.stop()
                        this.flush()
                    }
                }
            } catch (_: IllegalStateException) {
                // release されていたら無視
            } finally {
                // Kept in finally so the job is still cancelled when stop or flush throws.
                player.playbackJob?.apply {
                    if (this.isActive) {
                        this.cancel(CancellationException("Manually canceled").apply {
                            initCause(null)
                        })
                    }
                }
            }
        }

        // タスクの終了を待つ
        player.playbackJob?.join()
        // Runs after join returns, including when the player was already STOPPED.
        finishListener()
    }
}
