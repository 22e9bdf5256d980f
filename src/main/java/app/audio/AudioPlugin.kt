/*
 * Bridges a Flutter method channel to native audio recording, playback and voice activity
 * detection. On attach it extracts the VAD files through VadPaths and opens two channels: one for
 * commands and one that carries VAD events. onMethodCall sends each method name to the recorder,
 * player or VadManager held in the nullable fields. Recorded data and playback completion go back
 * over the command channel through stored callbacks, while VAD start and end events go through
 * VadEventChannel. Each init call must come before its start, data and stop calls, because those
 * calls read the field that the init call sets.
 */
package app.audio

import android.os.Build
import app.audio.playback.AudioPlayer
import app.audio.playback.AudioRecorder
import app.audio.playback.StopPlayback
import app.audio.format.AudioDataInfo
import app.files.VadPaths
import app.log.LogUtil
import app.vad.FeedAudio
import app.vad.VadException
import app.vad.VadLoop
import app.vad.VadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.HashMap

class AudioPlugin: FlutterPlugin, MethodCallHandler {
    private lateinit var channel : MethodChannel
    private lateinit var vadEventChannel: VadEventChannel

    private var vadPaths: VadPaths? = null
    private var recorder: AudioRecorder? = null
    private var player: AudioPlayer? = null
    private var vad: VadManager? = null

    /**
     * Forwards each recorded buffer to Dart as "onData". The log line shows the size and at most
     * the first eight bytes in hex, since take(8) returns fewer bytes for a short buffer.
     */
    private val recorderCallback: (ByteArray) -> Unit = { data ->
        LogUtil.log(
            "AudioPlugin",
            "recorder.onData(${data.size}), <${data.take(8).joinToString { "%02X".format(it) }}>"
        )
        channel.invokeMethod("onData", data)
    }

    /**
     * Posts "onFinishPlaying" on the main dispatcher, so the Dart call is made from the main
     * thread whatever thread the player finishes on.
     */
    private val playerCallback: () -> Unit = {
        LogUtil.log("AudioPlugin", "player.onFinishPlaying(): ")
        CoroutineScope(Dispatchers.Main).launch { channel.invokeMethod("onFinishPlaying", null) }
    }

    /**
     * The start and end callbacks send codes 1 and 2 over the event channel, and the string
     * argument is only logged.
     */
    private val vadStartCallback: (String) -> Unit = {
        LogUtil.log("AudioPlugin", " STARTPU $it")
        vadEventChannel.onEventVad(1)
    }
    private val vadEndCallback: (String) -> Unit = {
        LogUtil.log("AudioPlugin", " ENDPU $it")
        vadEventChannel.onEventVad(2)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val context = flutterPluginBinding.applicationContext

        // Extraction runs synchronously, before either channel exists, so outputRoot is ready by
        // the time initVad reads it.
        val paths = VadPaths(context)
        vadPaths = paths
        paths.extract(context)

        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "jp.go.cydetia.voicetra.plugins/audio_plugin")
        channel.setMethodCallHandler(this)

        val eventChannel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            "jp.go.cydetia.voicetra.plugins/audio_plugin/native_vad_callback",
        )
        // Wrapping the second channel lets the VAD callbacks report through onEventVad without
        // touching the command channel.
        vadEventChannel = VadEventChannel()
            .apply { channel = eventChannel }
    }

    /**
     * Releases the recorder, then the player, then the VAD manager, and skips any whose init call
     * never ran.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        recorder?.audioRecord?.release()
        player?.let { AudioPlayer.stopAndRelease(it) }
        vad?.let { VadManager.release(it) }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        LogUtil.log("AudioPlugin", "onMethodCall ${call.method}")
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            }

            "initRecorder" -> {
                // The argument map is turned into AudioDataInfo before the try, so only failures
                // from building and configuring the recorder are reported as initRecorder errors.
                val params = call.arguments as HashMap<String, Any>
                val recorderInfo = AudioDataInfo(params)
                try {
                    // The fields are set to fixed values before configure receives recorderInfo.
                    // The plugin field is assigned before configure runs, so the recorder stays
                    // stored even if configure throws.
                    AudioRecorder().apply {
                        sampleRate = -1
                        channelConfig = 1
                        audioFormat = 1
                        periodFrames = -1
                        bufferSizeBytes = -1
                        this@AudioPlugin.recorder = this
                        configure(recorderInfo, recorderCallback)
                    }
                    result.success(null)
                } catch (e: Exception) {
                    result.error("initRecorder", e.message, null)
                }
            }
            "startRecorder" -> {
                try {
                    recorder!!.startRecording()
                    result.success(0)
                } catch (e: Exception) {
                    result.error("startRecorder", e.message, null)
                }
            }
            "stopRecorder" -> {
                recorder!!.stopRecording()
                result.success(0)
            }

            "initPlayer" -> {
                val params = call.arguments as HashMap<String, Any>
                val playerInfo = AudioDataInfo(params)
                try {
                    AudioPlayer().apply {
                        channelCount = 1
                        sampleRate = 16000
                        encoding = 1
                        channelMask = 1
                        this@AudioPlugin.player = this
                        configure(playerInfo, playerCallback)
                    }
                    result.success(null)
                } catch (e: Exception) {
                    result.error("initPlayer", e.message, null)
                }
            }
            "playData" -> {
                val data = call.arguments as ByteArray
                try {
                    // Before initPlayer the player is null, so the chunk is skipped and the call
                    // still reports 0.
                    player?.enqueue(data)
                    result.success(0)
                } catch (e: Exception) {
                    result.error("playData", e.message, null)
                }
            }
            "startPlayer" -> {
                try {
                    player?.play()
                    result.success(0)
                } catch (e: Exception) {
                    result.error("startPlayer", e.message, null)
                }
            }
            "stopPlayer" -> {
                player?.let {
                    // The result is answered from StopPlayback's completion lambda rather than at
                    // once, so the Dart caller's await ends only after the stop finishes. With no
                    // player, it answers 0 right away.
                    CoroutineScope(Dispatchers.Main).launch(block = StopPlayback(it) { result.success(0) })
                } ?: result.success(0)
            }

            "initVad" -> {
                // On VadException the field is reset to null before rethrowing, so a failed start
                // does not leave a manager behind for startVad or addData to use.
                vad = VadManager(vadPaths!!.outputRoot).also {
                    try {
                        it.startVad(vadStartCallback, vadEndCallback)
                    } catch (e: VadException) {
                        vad = null
                        throw e
                    }
                }
                result.success(null)
            }
            "startVad" -> {
                // The launched Job is kept in the manager's session.
                vad!!.session = CoroutineScope(Dispatchers.Main).launch(block = VadLoop(vad!!))
                result.success(0)
            }
            "addData" -> {
                val data = call.arguments as ByteArray
                // Each chunk is fed in its own coroutine on the main dispatcher, and the result
                // returns before that coroutine runs.
                CoroutineScope(Dispatchers.Main).launch(block = FeedAudio(vad!!, data))
                result.success(0)
            }
            "stopVad" -> {
                // stopVad sends a zero-length array down the same FeedAudio path as addData
                // instead of cancelling the session Job.
                CoroutineScope(Dispatchers.Main).launch(block = FeedAudio(vad!!, ByteArray(0)))
                result.success(0)
            }
            else -> {
                // Any method name not matched above is answered with an error.
                result.error("ILLEGAL_METHOD", "Illegal method.", null);
            }
        }
    }
}
