/*
 * Deferred computation whose result is chosen by a type code and a source object fixed at
 * construction. a() casts the source to the type that code expects and runs one branch. Types 0
 * and 1 post a runnable to the main thread and return g_2.a. Types 2 and 3 fetch a file and
 * validate it, type 4 delegates to L_2.f, and type 5 checks a class by reflection. Any other type
 * packs three version fields into one BigInteger. Any throwable from a branch, including checked
 * reflection exceptions, is rethrown unchanged.
 */
package app.audio;

import P1.g_2;

import Q.G_2;

import Z1.a_2;

import a2.h_2;
import a2.i_2;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.L_2;
import androidx.lifecycle.X_2;

import callback.ResultRunnable;

import h2.j_2;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.Set;

import w1.o_2;

public final class LazyInitializer extends i_2 implements a_2 {
    public final int type;
    public final Object source;

    public LazyInitializer(int type, Object obj) {
        super(0);
        this.type = type;
        this.source = obj;
    }

    @Override // Z1.a_2
    public final Object a() {
        try {
            switch (this.type) {
                case 0:
                    o_2 result = (o_2) this.source;
                    new Handler(Looper.getMainLooper()).post(new ResultRunnable(1, result));
                    return g_2.a;
                case 1:
                    AudioPlugin audioPlugin = (AudioPlugin) this.source;
                    new Handler(Looper.getMainLooper()).post(new VadEventRunnable(audioPlugin, 2));
                    return g_2.a;
                case 2:
                    // a file may be held by only one active store at a time
                    File file = (File) ((G_2) this.source).d.a();
                    // The absolute path is the key, so two relative File objects for the same
                    // location count as the same file.
                    String absolutePath = file.getAbsolutePath();
                    // The check and the add run under the lock G_2.n, so two threads cannot both
                    // register the same path in the shared set G_2.m. Nothing in this branch
                    // removes a path, so a second call for the same file throws.
                    synchronized (G_2.n) {
                        Set set = G_2.m;
                        if (!set.contains(absolutePath)) {
                            h_2.d(absolutePath, "it");
                            set.add(absolutePath);
                        } else {
                            throw new IllegalStateException("There are multiple DataStores active for the same file: " + file + ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).");
                        }
                    }
                    return file;
                case 3:
                    File file2 = (File) ((a_2) this.source).a();
                    h_2.e(file2, "<this>");
                    String name = file2.getName();
                    h_2.d(name, "getName(...)");
                    // The string that j_2.q0 derives from the name must equal preferences_pb
                    // exactly; otherwise an IllegalStateException naming the file is thrown.
                    String extension = j_2.q0(name, "");
                    if (!h_2.a(extension, "preferences_pb")) {
                        throw new IllegalStateException("File extension for file: " + file2 + " does not match required extension for Preferences file: preferences_pb");
                    }
                    return file2;
                case 4:
                    return L_2.f((X_2) this.source);
                case 5:
                    // the provider must expose a public getWindowExtensions() returning WindowExtensions
                    p0.a_2 provider = (p0.a_2) this.source;
                    Class<?> loadClass = provider.a.loadClass("androidx.window.extensions.WindowExtensionsProvider");
                    h_2.d(loadClass, "loader.loadClass(WindowE\u2026XTENSIONS_PROVIDER_CLASS)");
                    Method method = loadClass.getDeclaredMethod("getWindowExtensions", new Class[0]);
                    Class<?> loadClass2 = provider.a.loadClass("androidx.window.extensions.WindowExtensions");
                    h_2.d(loadClass2, "loader.loadClass(WindowE\u2026.WINDOW_EXTENSIONS_CLASS)");
                    h_2.d(method, "getWindowExtensionsMethod");
                    Class<?> returnType = method.getReturnType();
                    // Returns true only when the declared method's return type is the
                    // WindowExtensions class from the same loader and the method is public. A
                    // missing class or method throws, and the catch below rethrows that instead of
                    // returning false.
                    return Boolean.valueOf(returnType.equals(loadClass2) && Modifier.isPublic(method.getModifiers()));
                default:
                    q0.i_2 version = (q0.i_2) this.source;
                    // Each field is shifted into its own 32-bit slot, as ((d << 32) | e) << 32 |
                    // f. For example, d=1, e=2, f=3 gives 18446744082299486211. The slots stay
                    // separate only when e and f lie between 0 and 2^32 - 1.
                    return BigInteger.valueOf(version.d).shiftLeft(32).or(BigInteger.valueOf(version.e)).shiftLeft(32).or(BigInteger.valueOf(version.f));
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler's return
            // check.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions from reflection without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is, whether
        // or not it is checked.
        throw (T) thrown;
    }
}
