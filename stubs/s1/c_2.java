// Stand-in for Flutter's FlutterPlugin (io.flutter.embedding.engine.plugins), under the name the
// audio plug-in calls it: the engine attaches and detaches a plug-in with a binding.
package s1;

public interface c_2 {
    void onAttachedToEngine(b_2 binding);

    void onDetachedFromEngine(b_2 binding);
}
