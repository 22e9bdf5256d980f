// Stands in for kotlinx-coroutines' Dispatchers.IO under the name AudioPlayer calls it.
package async;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class DispatcherProvider {
    public static final CoroutineDispatcher dispatcher = Dispatchers.getIO();
}
