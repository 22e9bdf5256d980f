/*
 * Turns each periodic notification from the recorder into one chunk of PCM bytes, at most
 * bufferSizeBytes long, and passes it to the recorder's dataCallback. Marker notifications are
 * ignored.
 */
package app.audio.playback;

import android.media.AudioRecord;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.log.LogUtil;

public final class RecordPositionListener implements AudioRecord.OnRecordPositionUpdateListener {

	public final AudioRecorder recorder;

	public RecordPositionListener(AudioRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public final void onMarkerReached(AudioRecord audiorecord) {
		Intrinsics.checkNotNullParameter(audiorecord, "audiorecord");
	}

	@Override
	public final void onPeriodicNotification(AudioRecord audiorecord) {
		Intrinsics.checkNotNullParameter(audiorecord, "audiorecord");
		AudioRecorder r = recorder;
		int bufferSize = r.bufferSizeBytes;
		// A new array is made for every notification, so a callback that keeps the chunk does not
		// see it overwritten by the next read.
		byte[] byteArray = new byte[bufferSize];
		int readSize = audiorecord.read(byteArray, 0, bufferSize);
		LogUtil.log("AudioRecorder", "取得したサイズ " + readSize);
		// Only the bytes read are handed on; an error code hands on nothing.
		if (readSize <= 0) {
			return;
		}
		if (readSize < bufferSize) {
			// A short read is trimmed: with 1800 of 3200 bytes read, the callback gets exactly
			// 1800 bytes and no unused zeros.
			byteArray = Arrays.copyOf(byteArray, readSize);
		}
		Function1<? super byte[], Unit> callback = r.dataCallback;
		if (callback != null) {
			callback.invoke(byteArray);
		}
	}
}
