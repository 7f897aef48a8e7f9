package com.cynovia.iconsoleplusforphone.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cynovia.iconsoleplusforphone.R;

/**
 * The connecting dialog of the Tunelinc wired adapter, shown while the music volume is below its
 * maximum: the adapter is driven by the audio output and needs full volume. It shows the current
 * level and lets the volume keys change it. When the level reaches the maximum it sends
 * "__Music_Volume_Reachs_Max__", on which the training screen replaces it with a plain
 * "Connecting..." spinner.
 */
public class TunelincConnectingProgressDialog extends ProgressDialog {

	private AudioManager mAudioManager = null;

	public TunelincConnectingProgressDialog(Context context) {
		super(context);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setTitle(R.string.tunelinc_connecting_title);
		setMessage(getVolumeMessage());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The volume keys change the music stream, the one the adapter listens to.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
			setMessage(getVolumeMessage());
			if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
				getContext().sendBroadcast(new Intent("__Music_Volume_Reachs_Max__"));
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** For example "Turn the media volume up to the maximum. Volume: 7 / 15". */
	private String getVolumeMessage() {
		return getContext().getString(R.string.tunelinc_connecting_volume_message,
				mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
				mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}
}
