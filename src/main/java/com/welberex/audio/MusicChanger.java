/*
 * Plays one looping OGG background track at a time from the app's external data folder, and keeps
 * the last constructed instance in a static field for getInstance. playMusic replaces any current
 * track. pause, resume and setVolume act on that track and do nothing when none is loaded.
 */
package com.welberex.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class MusicChanger {
	
	static MusicChanger instance = null;
	
	public static Context context = null;
	private MediaPlayer mp;

	private HashMap<String, Integer> hashResources;

	protected String filePath = Environment.getExternalStorageDirectory().getPath()+"/Android/data/com.welberex.montezumahd/";
	
	private float mVolume = 1.0f;
	
	public MusicChanger() {
		instance = this;

	}
	
	public static MusicChanger getInstance() {
		return instance;
	}
	
	public void closePlayer() {
		Log.v("Media Player", "close player");
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	/**
	 * E.g. "theme" opens ".../com.welberex.montezumahd/audio/music/theme.ogg"; if opening fails,
	 * mp is left null.
	 */
	public void playMusic(String filename) {
		closePlayer();
		mp = new MediaPlayer();
		try {
			mp.setDataSource(filePath + "audio/music/" + filename + ".ogg");
			mp.prepare();
			
			mp.setLooping(true);
			mp.setVolume(mVolume, mVolume);
			mp.start();
		} catch (IOException e) {
			e.printStackTrace();
			mp.release();
			mp = null;
		}
	}

	public void setVolume(float volume) {
		// Kept so the next track starts at this volume.
		mVolume = volume;
		if (mp != null)
			mp.setVolume(mVolume, mVolume);
	}

	public void pause() {
		if (mp != null)
			mp.pause();
	}
	
	public void resume() {
		if (mp != null)
			mp.start();
	}
}
