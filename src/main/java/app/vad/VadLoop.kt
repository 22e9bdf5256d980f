/*
 * Runs the VAD receive loop. It creates a fresh channel, starts the vad, and then passes each
 * received array to addData until it receives an empty array, the enclosing job becomes inactive,
 * or the channel closes. The engine is released in every case.
 */
package app.vad

import app.log.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException

internal class VadLoop(
    private val engine: VadManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // 受信コルーチン
            engine.dataChannel = Channel()
            engine.vad!!.start()

            LOOP@ while (true) {
                val job = scope.coroutineContext[Job]
                if (job != null && !job.isActive) {
                    break
                }
                val data = engine.dataChannel!!.receive() // チャネルから音声データを受け取る
                if (data.isEmpty()) {
                    break@LOOP
                }

                engine.vad!!.addData(data, data.size.toLong())
            }
        } catch (ex: ClosedReceiveChannelException) {
            LogUtil.log("VAD", "startVad チャネルが閉じた: $ex")
        } finally {
            VadManager.release(engine)
        }
    }
}
