package app.files

import android.content.Context
import java.io.File

/** Where the VAD data are extracted (the SR folder goes under outputRoot) and the mark of a finished extraction. */
class VadPaths(context: Context) {
    val outputRoot = File(context.filesDir, "vad")
    val markerFile = File(outputRoot, ".extracted")
}
