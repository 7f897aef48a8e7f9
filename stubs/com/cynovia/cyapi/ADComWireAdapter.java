/*
 * Stand-in for the console maker's device library (com.cynovia.cyapi): the wired link that talks
 * to the console through the audio jack ("Tunelinc"). The console is simulated (SimConsole): a
 * poll gets an answer when the audio I/O runs, the music volume is at its maximum (the adapter
 * needs full signal) and the console is on. Each poll is reported as the
 * "__Sent_Received_Ratio__" broadcast; SimConsole sends "__Comwire__Connection__Timeout__" after
 * polls go unanswered.
 */
package com.cynovia.cyapi;

import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class ADComWireAdapter {

	private final Context mContext;
	private final boolean mRaiseVolume;
	private volatile boolean mComm;
	private boolean mAtMax;
	private int mSent, mReceived;

	/** raiseVolume: connect() turns the music volume up to its maximum. */
	public ADComWireAdapter(Context context, boolean raiseVolume) {
		mContext = context.getApplicationContext();
		mRaiseVolume = raiseVolume;
	}

	public void connect() {
		if (mRaiseVolume) {
			AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			am.setStreamVolume(AudioManager.STREAM_MUSIC,
					am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		}
		mComm = true;
		SimConsole.attach(mContext, null, null, this);
	}

	void setComm(boolean on) {
		mComm = on;
	}

	void disconnect() {
		mComm = false;
		SimConsole.detach(this);
	}

	/** One poll of the console; the broadcasts it causes are added to out. */
	boolean exchange(boolean consoleOn, List<Intent> out) {
		if (!mComm)
			return false;
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		boolean atMax = am.getStreamVolume(AudioManager.STREAM_MUSIC) == am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (atMax && !mAtMax)
			out.add(new Intent("__Music_Volume_Reachs_Max__"));
		mAtMax = atMax;
		boolean answered = consoleOn && atMax;
		mSent++;
		if (answered)
			mReceived++;
		Intent ratio = new Intent("__Sent_Received_Ratio__");
		ratio.putExtra("ratio", (double) mReceived / mSent);
		out.add(ratio);
		return answered;
	}
}
