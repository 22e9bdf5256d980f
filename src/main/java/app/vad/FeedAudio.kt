package app.vad

import kotlinx.coroutines.CoroutineScope

internal class FeedAudio(
    private val engine: VadManager,
    private val data: ByteArray) : suspend (CoroutineScope) -> Unit {
    /**
     * An empty array ends the VAD loop; with no loop running (no data channel) the data is dropped.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        engine.dataChannel?.send(data)
    }
}
