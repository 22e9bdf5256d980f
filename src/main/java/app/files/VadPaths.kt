package app.files

import android.content.Context
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

/** Where the VAD data are extracted (the SR folder goes under outputRoot) and the mark of a finished extraction. */
class VadPaths(context: Context) {
    val outputRoot = File(context.filesDir, "vad")
    val markerFile = File(outputRoot, ".extracted")

    /** Extracts the bundled VAD archive (assets vad/sr.zip) under outputRoot, once. */
    fun extract(context: Context) {
        // The marker file is created only after the whole archive has been extracted, so an attach
        // that fails part way leaves no marker and the next attach extracts again.
        if (!markerFile.exists()) {
            if (!outputRoot.exists()) outputRoot.mkdirs()
            // Extract the bundled VAD archive, rejecting entries that resolve outside the output root
            ZipInputStream(BufferedInputStream(context.assets.open("vad/sr.zip"))).use { zip ->
                val buffer = ByteArray(1024)
                while (true) {
                    val entry = zip.nextEntry ?: break
                    val file = File(outputRoot, entry.name)
                    // An entry whose name climbs out of the root, such as "../x", aborts the whole
                    // extraction before the marker is written.
                    if (!file.canonicalPath.startsWith(outputRoot.canonicalPath)) {
                        throw IOException("This file path is invalid.")
                    }
                    if (entry.isDirectory) {
                        if (!file.exists()) file.mkdirs()
                        continue
                    }
                    // Parent folders are created here because a file entry can come before, or
                    // without, its directory entry.
                    if (!file.parentFile.isDirectory && !file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                    }
                    FileOutputStream(file).use { out ->
                        while (true) {
                            // A read of -1 marks the end of the current entry only; the outer loop
                            // then moves on to the next entry.
                            val read = zip.read(buffer)
                            if (read == -1) break
                            out.write(buffer, 0, read)
                        }
                    }
                }
            }
            markerFile.createNewFile()
        }
    }
}
