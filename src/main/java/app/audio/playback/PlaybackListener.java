package app.audio.playback;

import android.media.AudioTrack;

import kotlinx.coroutines.Job;

import app.log.LogUtil;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackListener implements AudioTrack.OnPlaybackPositionUpdateListener {

	public final AudioPlayer player;

	public PlaybackListener(AudioPlayer player) {
		this.player = player;
	}

	@Override
	public final void onMarkerReached(AudioTrack track) {
		Intrinsics.checkNotNullParameter(track, "track");
		// 最後まで再生した（リソースを開放する）
		LogUtil.log("AudioPlayer", "最後まで再生した " + track.getPlaybackHeadPosition());
		AudioPlayer p = player;
		// Acts only while DIED. State moves to FINISHED before the job is cancelled and the track
		// released, so a repeated marker callback does nothing.
		if (p.state == AudioPlayer.DIED) {
			p.state = AudioPlayer.FINISHED;
			Job job = p.playbackJob;
			if (job != null && job.isActive()) {
				// 再生タスクを停止する
				job.cancel(null);
			}
			// 内部リソースを解放する
			track.release();
		}
	}

	@Override
	public final void onPeriodicNotification(AudioTrack track) {
		Intrinsics.checkNotNullParameter(track, "track");
	}
}
