// Stand-in for Flutter's FlutterPlugin.FlutterPluginBinding, under the name the audio plug-in calls
// it: a is the application context, b the messenger its channels talk through.
package s1;

import android.content.Context;

import w1.BinaryMessenger;

public final class b_2 {
    public final Context a;
    public final BinaryMessenger b;

    public b_2(Context applicationContext, BinaryMessenger messenger) {
        this.a = applicationContext;
        this.b = messenger;
    }
}
