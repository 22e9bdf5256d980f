package app.audio

import w1.p_2

/** The channel VAD events reach Dart on: onEventVad(1) at the start of speech, onEventVad(2) at its end. */
class VadEventChannel {
    lateinit var channel: p_2

    fun onEventVad(type: Int) {
        channel.a("onEventVad", type)
    }
}
