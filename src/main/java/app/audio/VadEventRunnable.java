/*
 * Runnable, run on the main thread, that forwards one plugin event through the plugin's
 * VadEventChannel. Code 0 sends onEventVad with event type 2, code 1 sends onEventVad with event
 * type 1, and any other code sends onStopPlayer with no arguments. Each call passes a new
 * EventSink as its result receiver: kind 0 for VAD events and kind 2 for the stop event.
 */
package app.audio;

import a2.h_2;

import events.EventTypes;

public final class VadEventRunnable implements Runnable {
    public final int eventType;
    public final AudioPlugin plugin;

    public VadEventRunnable(AudioPlugin audioPlugin, int type) {
        this.eventType = type;
        this.plugin = audioPlugin;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0 and 1 report VAD events; anything else reports that the player stopped
        switch (this.eventType) {
            case 0:
                AudioPlugin audioPlugin = this.plugin;
                h_2.e(audioPlugin, "this$0");
                VadEventChannel vadEventChannel = audioPlugin.pluginCallback;
                // pluginCallback must be set before any of these runnables runs. When it is null,
                // the branch ends in an exception and nothing is sent.
                if (vadEventChannel == null) {
                    h_2.h("pluginCallback");
                    throw null;
                }
                // Code 0 comes from AudioEventHandler's ENDPU path and is reported as event type
                // 2. Code 1 (STARTPU) below is reported as event type 1.
                EventTypes.checkNotNull(2, "eventType");
                vadEventChannel.channel.a("onEventVad", EventTypes.toArgument(2), new EventSink(0));
                return;
            case 1:
                AudioPlugin audioPlugin2 = this.plugin;
                h_2.e(audioPlugin2, "this$0");
                VadEventChannel vadEventChannel2 = audioPlugin2.pluginCallback;
                if (vadEventChannel2 == null) {
                    h_2.h("pluginCallback");
                    throw null;
                }
                EventTypes.checkNotNull(1, "eventType");
                vadEventChannel2.channel.a("onEventVad", EventTypes.toArgument(1), new EventSink(0));
                return;
            default:
                AudioPlugin audioPlugin3 = this.plugin;
                h_2.e(audioPlugin3, "this$0");
                VadEventChannel vadEventChannel3 = audioPlugin3.pluginCallback;
                if (vadEventChannel3 == null) {
                    h_2.h("pluginCallback");
                    throw null;
                }
                // The stop event carries a null argument, unlike the VAD events.
                vadEventChannel3.channel.a("onStopPlayer", null, new EventSink(2));
                return;
        }
    }
}
