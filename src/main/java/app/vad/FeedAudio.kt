package app.vad

internal class FeedAudio(
    private val engine: VadManager,
    private val data: ByteArray) {
    /**
     * An empty array ends the VAD loop; listener must already be set by the loop.
     */
    suspend operator fun invoke(){
        engine.listener!!.send(data)
    }
}
