package app.audio.playback

import android.media.AudioTrack
import app.log.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlin.jvm.internal.Ref

internal class PlayLoop(
    private val player: AudioPlayer,
    private val markerPosition: Ref.IntRef
    ) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Any state other than PLAYING or DIED returns at once but still runs the finally
            // cleanup.
            if (player.state != AudioPlayer.PLAYING && player.state != AudioPlayer.DIED) {
                return
            }

            var data = player.dataChannel!!.receive() // チャネルから音声データを受け取る
            while (true) {
                // An empty chunk sets DIED and the loop keeps receiving until the end marker
                // is reached, the channel closes or the state changes. If everything written has
                // already played, the marker has passed while playing and the loop ends here.
                if (data.isEmpty()) {
                    // 0バイトは、入力終了の合図
                    player.state = AudioPlayer.DIED
                    if (player.audioTrack!!.playbackHeadPosition >= markerPosition.element) {
                        player.state = AudioPlayer.FINISHED
                    }
                } else {
                    // Just skip data when player has stopped.
                    val track = player.audioTrack!!
                    // Data is written only while both the track and the player are playing, so
                    // nothing is written after DIED.
                    if (track.playState == AudioTrack.PLAYSTATE_PLAYING && player.state == AudioPlayer.PLAYING) {
                        val len = data.size
                        player.audioTrack!!.write(data, 0, len, AudioTrack.WRITE_BLOCKING)

                        // Counts 2-byte units, e.g. 3200 bytes move the marker forward by 1600.
                        markerPosition.element += len / 2
                        player.audioTrack!!.setNotificationMarkerPosition(markerPosition.element)
                    }
                }

                if (player.state != AudioPlayer.PLAYING && player.state != AudioPlayer.DIED) {
                    break
                }

                data = player.dataChannel!!.receive() // チャネルから音声データを受け取る
            }
        } catch (ex: ClosedReceiveChannelException) {
            LogUtil.log("AudioPlayer", "startPlayer チャネルが閉じた: $ex")
        } finally {
            // Runs on every exit, including a closed channel, and always before the player is
            // released.
            player.callback!!.invoke()
            AudioPlayer.stopAndRelease(player)
        }
    }
}
