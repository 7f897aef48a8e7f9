/*
 * Stand-in for the console maker's device library (com.cynovia.cyapi): the wired link that talks
 * to the console through the audio jack ("Tunelinc"). The console is simulated (SimConsole): a
 * poll gets an answer when the audio I/O runs, the music volume is at its maximum (the adapter
 * needs full signal) and the console is on. While it raises the volume, it turns the music stream
 * up one step a poll and sends "__Music_Volume_Reachs_Max__" when the maximum is reached. Each
 * poll is reported as the "__Sent_Received_Ratio__" broadcast; SimConsole sends
 * "__Comwire__Connection__Timeout__" after polls at full volume go unanswered.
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

	/** raiseVolume: the polls turn the music volume up, one step each, to its maximum. */
	public ADComWireAdapter(Context context, boolean raiseVolume) {
		mContext = context.getApplicationContext();
		mRaiseVolume = raiseVolume;
	}

	public void connect() {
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

	/** Whether the adapter is still turning the music volume up (its polls then miss). */
	boolean raising() {
		return mComm && mRaiseVolume && !mAtMax;
	}

	/** One poll of the console; the broadcasts it causes are added to out. */
	boolean exchange(boolean consoleOn, List<Intent> out) {
		if (!mComm)
			return false;
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (mRaiseVolume && volume < max)
			am.setStreamVolume(AudioManager.STREAM_MUSIC, ++volume, 0);
		boolean atMax = volume == max;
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
