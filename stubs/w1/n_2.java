// Stand-in for Flutter's MethodChannel.MethodCallHandler, under the name the audio plug-in calls it.
package w1;

public interface n_2 {
    void onMethodCall(m_2 call, o_2 result);
}
