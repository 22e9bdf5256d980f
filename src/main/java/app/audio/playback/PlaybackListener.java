package app.audio.playback;

import android.media.AudioTrack;

import kotlinx.coroutines.Job;

import app.log.LogUtil;

import checks.NullChecks;

public final class PlaybackListener implements AudioTrack.OnPlaybackPositionUpdateListener {

	public final AudioPlayer player;

	public PlaybackListener(AudioPlayer player) {
		this.player = player;
	}

	@Override
	public final void onMarkerReached(AudioTrack track) {
		NullChecks.checkParameter(track, "track");
		// 最後まで再生した（リソースを開放する）
		LogUtil.log("AudioPlayer", "最後まで再生した " + track.getPlaybackHeadPosition());
		AudioPlayer p = player;
		// Acts only while state is 5. State moves to 6 before the job is cancelled and the track
		// released, so a repeated marker callback does nothing.
		if (p.state == 5) {
			p.state = 6;
			Job job = p.playbackJob;
			if (job != null && job.isActive()) {
				// 再生タスクを停止する
				Job job2 = p.playbackJob;
				if (job2 != null) {
					job2.cancel(null);
				}
			}
			// 内部リソースを解放する
			track.release();
		}
	}

	@Override
	public final void onPeriodicNotification(AudioTrack track) {
		NullChecks.checkParameter(track, "track");
	}
}
