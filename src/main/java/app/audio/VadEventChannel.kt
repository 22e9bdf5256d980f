package app.audio

import io.flutter.plugin.common.MethodChannel

/** The channel VAD events reach Dart on: onEventVad(1) at the start of speech, onEventVad(2) at its end. */
class VadEventChannel {
    lateinit var channel: MethodChannel

    fun onEventVad(type: Int) {
        channel.invokeMethod("onEventVad", type)
    }
}
