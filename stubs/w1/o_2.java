// Stand-in for Flutter's MethodChannel.Result, under the name the audio plug-in calls it.
package w1;

public interface o_2 {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
