package app.audio.playback;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import app.audio.format.AudioDataInfo;

import app.log.LogUtil;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.channels.SendChannel;

import states.StateNames;

public final class AudioPlayer {

	public static final int READY = 2, PLAYING = 3, STOPPING = 4, DIED = 5, FINISHED = 6, STOPPED = 7;

	public Job playbackJob;

	/**
	 * 再生状態
	 * 2:設定済み
	 * 3:再生中
	 * 4:停止中
	 * 5:データ終了(0バイト受信)
	 * 6:最後まで再生した
	 * 7:停止
	 */
	public int state;

	public Channel<byte[]> dataChannel;

	/**
	 * サンプルレート
	 */
	public int sampleRate;

	/**
	 * チャンネル数
	 */
	public int channelCount;

	/**
	 * オーディオフォーマット
	 */
	public int encoding;

	/**
	 * 音声チャンネル
	 */
	public int channelMask;

	public AudioTrack audioTrack;

	public Function0<Unit> callback;

	/**
	 * Always leaves state at STOPPED and the track released, even when the track throws
	 * IllegalStateException. The channel is closed and cleared first, whatever the track is doing.
	 */
	public static final void stopAndRelease(AudioPlayer player) {
		// チャンネルを閉じる
		SendChannel<byte[]> dataChannel = player.dataChannel;
		if (dataChannel != null) {
			dataChannel.close(null);
		}
		player.dataChannel = null;

		// 再生中なら停止してバッファを破棄する
		try {
			AudioTrack audioTrack = player.audioTrack;
			// The track is stopped and flushed only while it is playing, and stop comes before
			// flush so queued stream data is discarded.
			if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				audioTrack.stop();
				audioTrack.flush();
			}
		}
		catch (java.lang.IllegalStateException ignored) {

		}
		finally {
			// 内部リソースを解放する
			if (player.audioTrack != null) {
				player.audioTrack.release();
			}
			player.state = STOPPED;
		}
	}

	/**
	 * 音声データを末尾に追加する
	 * @param byteArray 音声データ
	 */
	public final void enqueue(byte[] byteArray) {
		LogUtil.log("AudioPlayer", "addLast ".concat(StateNames.nameOf(state)));
		// An empty array is sent in any state. Other data is sent only while PLAYING. In any other
		// state it is not sent. Sends start undispatched, so chunks reach the channel in call order.
		if (byteArray.length == 0) {
			BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.UNDISPATCHED, new SendAudio(this, byteArray));
		}
		else {
			// 再生中はそのまま追加する
			int s = state;
			if (s == PLAYING) {
				BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.UNDISPATCHED, new SendAudio(this, byteArray));
			}
			else if (s != DIED) {
				LogUtil.log("AudioPlayer", "addLast 再生中でない状態の時にデータが送られた "
						.concat(StateNames.nameOf(s)));
			}
		}
	}

	/**
	 * 再生設定する
	 * @param info 音声フォーマット
	 * @param playerCallback コールバック
	 */
	public final void configure(AudioDataInfo info, Function0<Unit> playerCallback) {
		// Callback and sampleRate are stored before validation, so they keep the new values even
		// when an unsupported format throws.
		Intrinsics.checkNotNullParameter(playerCallback, "playerCallback");
		callback = playerCallback;
		sampleRate = info.samplingRate;
		// Accepts only 16-bit, audioFormat 1, mono and endian 1. Anything else throws
		// IllegalArgumentException before any track is built.
		if (info.bitRate == 16 && info.audioFormat == 1) {
			encoding = AudioFormat.ENCODING_PCM_16BIT;
		}
		else {
			throw new IllegalArgumentException("PCM 16bit のみサポート");
		}

		if (info.channelQty == 1) {
			channelMask = AudioFormat.CHANNEL_OUT_MONO;
		}
		else {
			throw new IllegalArgumentException("モノラル のみサポート");
		}

		if (info.endian == 1) {
			// Little のみ
		}
		else {
			throw new IllegalArgumentException("EndianはLittleのみサポート");
		}

		// The platform minimum is used unchanged as the stream buffer size.
		int byteArrayBufSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding);

		AudioTrack audioTrack = new AudioTrack.Builder()
			.setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build())
			.setAudioFormat(new AudioFormat.Builder()
				.setEncoding(encoding)
				.setSampleRate(sampleRate)
				.setChannelMask(channelMask)
				.build())
			.setBufferSizeInBytes(byteArrayBufSize)
			.setTransferMode(AudioTrack.MODE_STREAM)
			.build();
		// 前回の設定のトラックを解放する
		if (this.audioTrack != null) {
			this.audioTrack.release();
		}
		this.audioTrack = audioTrack;
		if (audioTrack != null) {
			audioTrack.setPlaybackPositionUpdateListener(new PlaybackListener(this));
		}

		// A new channel is made on each configure. stopAndRelease closes it and sets it to null.
		dataChannel = ChannelKt.Channel(4, BufferOverflow.SUSPEND, null);

		// play() accepts only READY, so configure must run first.
		state = READY;
	}

	/**
	 * 再生開始する
	 */
	public final void play() {
		if (state != READY) {
			throw new IllegalStateException("Player is not ready.");
		}

		Ref.IntRef markerPosition = new Ref.IntRef();

		AudioTrack audioTrack = this.audioTrack;
		Intrinsics.checkNotNull(audioTrack);
		audioTrack.play();
		state = PLAYING;
		// The job is stored so PlaybackListener can cancel it when the end marker is reached.
		playbackJob = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlayLoop(this, markerPosition));
	}
}
