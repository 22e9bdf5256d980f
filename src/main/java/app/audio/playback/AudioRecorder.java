/*
 * Captures mono, 16-bit, little-endian PCM from the microphone and hands it out in chunks of about
 * a tenth of a second. configure checks the format, works out the chunk sizes and builds the
 * AudioRecord, releasing any earlier one. startRecording then registers a RecordPositionListener
 * that reads one chunk per periodic notification and passes it to dataCallback. configure must run
 * before startRecording, which throws if no recorder has been built. stopRecording stops the
 * recorder but does not release it.
 */
package app.audio.playback;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.audio.format.AudioDataInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.log.LogUtil;

public final class AudioRecorder {

	/**
	 * サンプルレート
	 */
	public int sampleRate;

	/**
	 * 音声チャンネル
	 */
	public int channelConfig;

	/**
	 * フォーマット
	 */
	public int audioFormat;

	/**
	 * 通知間隔のフレーム数
	 * (サンプルレート / 10)
	 */
	public int periodFrames;

	/**
	 * 1回の通知で読み取るバイト数
	 * (フレーム数 * 16bit(2byte) * 1(モノラル))
	 */
	public int bufferSizeBytes;

	public AudioRecord audioRecord;

	/**
	 * Set by configure and invoked by RecordPositionListener with each chunk that is read.
	 */
	public Function1<? super byte[], Unit> dataCallback;

	/**
	 * マイク設定
	 * @param info 設定
	 * @param recordingCallback コールバック
	 */
	public final void configure(AudioDataInfo info, Function1<? super byte[], Unit> recordingCallback) {
		// The callback and sampleRate are stored before the format checks, so a call that throws
		// still leaves both overwritten while the old recorder stays in place.
		Intrinsics.checkNotNullParameter(recordingCallback, "recordingCallback");
		dataCallback = recordingCallback;
		sampleRate = info.samplingRate;
		if (info.bitRate == 16 && info.audioFormat == 1) {
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		}
		else {
			throw new IllegalArgumentException("16bit のみサポート");
		}

		if (info.channelQty == 1) {
			channelConfig = AudioFormat.CHANNEL_IN_MONO;
		}
		else {
			throw new IllegalArgumentException("モノラルのみサポート");
		}

		if (info.endian == 1) {
			// Little のみ
		}
		else {
			throw new IllegalArgumentException("EndianはLittleのみサポート");
		}

		// 通知する間隔(0.1秒分のフレーム数)
		periodFrames = sampleRate / 10;
		// 1回に読み取るバイト数(フレーム数の2倍)
		bufferSizeBytes = periodFrames * 2;
		// Max(通知間隔のフレーム数 * 20, 最低限のバッファーサイズ)
		int bufferSize = Integer.max(periodFrames * 20,
			AudioRecord.getMinBufferSize(
				sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		// For example, at 16000 Hz periodFrames is 1600 and bufferSizeBytes is 3200, so bufferSize
		// is the larger of 32000 and the platform minimum.
		LogUtil.log("AudioRecorder",
			"バッファサイズ=" +
			bufferSize);
		// 前回の設定のマイクを解放する
		if (audioRecord != null) {
			// The old recorder is released before the new one is created, so repeated configure
			// calls do not leave earlier instances open.
			audioRecord.release();
		}
		// マイク設定
		audioRecord = new AudioRecord(
			MediaRecorder.AudioSource.VOICE_RECOGNITION,
			sampleRate,
			channelConfig,
			audioFormat,
			bufferSize);
	}

	/**
	 * 録音開始
	 */
	public final void startRecording() throws Exception {
		AudioRecord audioRecord = this.audioRecord;
		if (audioRecord == null) {
			// This is reached when configure has not run, or has thrown before building a
			// recorder.
			throw new Exception("AudioRecord インスタンスが生成されていない");
		}

		// 通知する間隔をフレーム数(periodFrames)で指定
		audioRecord.setPositionNotificationPeriod(periodFrames);

		// マイクで受け取った音声データを登録する
		audioRecord.setRecordPositionUpdateListener(new RecordPositionListener(this));

		// マイク録音開始
		// The period and the listener are set before recording starts, so they are already in
		// place for the first notification.
		audioRecord.startRecording();
	}

	/**
	 * 録音停止
	 */
	public final void stopRecording() {
		if (audioRecord != null) {
			// Only stops; the AudioRecord stays allocated until the next configure releases it.
			audioRecord.stop();
		}
	}
}
