// Stand-in for Flutter's MethodCall (io.flutter.plugin.common), under the name the audio plug-in
// calls it: a is the method name, b the arguments.
package w1;

public final class m_2 {
    public final String a;
    public final Object b;

    public m_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }
}
