/*
 * Plays short sounds and looping tracks on one worker thread that creates and releases every
 * MediaPlayer. Static methods put numbered events on a shared queue and return at once. run()
 * wakes about every 50 ms, steps active fades, then drains the queue. One lock guards the two
 * id–player maps and the fade list, which run(), setVolume, getSoundState and onCompletion share.
 * init sets the sound folder and starts the thread, and shutdown lets the loop end at its next
 * check; sounds that finish or fade out are reported to native code by id.
 */
package com.welberex.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class AudioSystem extends Thread implements MediaPlayer.OnCompletionListener
{
	private String mFilePath;
	private boolean mIsRunning = false;
	private Context mContext;
	private static LinkedBlockingQueue<AudioSystemEvent> mEvents = new LinkedBlockingQueue<AudioSystemEvent>();
	/**
	 * Id-to-player and player-to-id entries are always added and removed in pairs, under
	 * mPlayersMapLock.
	 */
	private static TreeMap<Integer, MediaPlayer> mIdToPlayerMap = new TreeMap<Integer, MediaPlayer>();
	private static HashMap<MediaPlayer, Integer> mPlayerToIDMap = new HashMap<MediaPlayer, Integer>();
	private static List<FadeInfo> mFades = new LinkedList<FadeInfo>();
	private static ReentrantLock mPlayersMapLock = new ReentrantLock();
	private static int mLastSoundID = 0;
	private static int SOUND_LIMIT = 8;
	
	public AudioSystem(Context context)
	{
		mContext = context;
	}
	
	public boolean init(String filePath)
	{
		mFilePath = filePath;

		mIsRunning = true;
		start();
		return true;
	}
	
	public void shutdown()
	{
		mIsRunning = false;
	}

	/**
	 * Returns 0 when the id has no player yet, has been released, or is paused, and 2 while it
	 * plays. A just-posted id reads 0 until the worker has created its player.
	 */
	public static int getSoundState(int id)
	{
		mPlayersMapLock.lock();
		MediaPlayer mp = mIdToPlayerMap.get(id);
		mPlayersMapLock.unlock();
		
		if (mp == null || !mp.isPlaying())
			return 0; //stopped
		
		return 2; // playing
	}

	/**
	 * Reserves the next id and queues a create event; type 1 makes the player loop. The limit
	 * counts only players the worker has already created, so events still in the queue are not
	 * counted. Returns -1 when refused.
	 */
	public static int postPlayEvent(int type, String soundName)
	{
		int id;
		
		if (mIdToPlayerMap.size() >= SOUND_LIMIT)
		{
			Log.w("Sound", "Refusing to playback. Limit reached");
			
			return -1;
		}

		id = mLastSoundID;
		++mLastSoundID;

		AudioSystemEvent event = new AudioSystemEvent(type, id, soundName);
		
		try
		{
			mEvents.put(event);
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		return id;
	}

	public static void fadeSound(int id, float time)
	{
		AudioSystemEvent event = new AudioSystemEvent(7, id, "", time);

		try
		{
			mEvents.put(event);
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	public static void postCommandEvent(int type, int id)
	{
		AudioSystemEvent event = new AudioSystemEvent(type, id, null);

		try
		{
			mEvents.put(event);
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	static float currentVolume = 1.0f;
	/**
	 * Sets the master volume that new players start at and that fades scale by, and applies it to
	 * every live player at once. A fading sound goes back to its ramp on the next pass.
	 */
	public static void setVolume(float volume)
	{
		Log.v("AudioSystem", "I have the volume " + volume);
		currentVolume = volume;
		mPlayersMapLock.lock();
		Set<Integer> keys = mIdToPlayerMap.keySet();
		Iterator<Integer> it = keys.iterator();
		while (it.hasNext())
		{
			Integer key = it.next();
			MediaPlayer value = mIdToPlayerMap.get(key);
			value.setVolume(currentVolume, currentVolume);
		}
		mPlayersMapLock.unlock();
	}
	
	public void run()
	{
		while (mIsRunning)
		{
			//dealing with the FADES first
			if (!mFades.isEmpty()) {
				mPlayersMapLock.lock();
				long currentTime = System.currentTimeMillis();
				List<FadeInfo> emptyFades = new LinkedList<FadeInfo>();
				for (FadeInfo fi : mFades) {
					MediaPlayer currentPlayer = mIdToPlayerMap.get(fi.mId);
					if (currentPlayer == null) {
						emptyFades.add(fi);
						continue;
					}
					// The fraction of the fade still left, times the master volume. With a time of
					// 2 s and a master volume of 1.0, 500 ms in gives 1500 / 2000 = 0.75; at or
					// past the end the value is 0 or below.
					float newVolume = ((float)(fi.mFadeTime-currentTime)/(fi.mFadeTime-fi.mTimestamp)) * currentVolume;
					if (newVolume <= 0.0f)
					{
						//simple processing for thouse, which faded completely
						soundCompleted(fi.mId);
						mIdToPlayerMap.remove(fi.mId);
						mPlayerToIDMap.remove(currentPlayer);
						currentPlayer.stop();
						currentPlayer.release();
						currentPlayer = null;
						emptyFades.add(fi);
					} else {
						currentPlayer.setVolume(newVolume, newVolume);
					}
				}
				mFades.removeAll(emptyFades);
				mPlayersMapLock.unlock();
			}
			
			// take() does not block here, because the queue was just seen non-empty and only this
			// thread removes from it.
			while (!mEvents.isEmpty())
			{
				try {
					AudioSystemEvent event = mEvents.take();
				switch (event.mType)
				{
				case 0: //sound
				case 1: //music
					{
						MediaPlayer mp = new MediaPlayer(); 

						try
						{
							// The name becomes a WAV path in the init folder, e.g. folder
							// ".../audio/sound/" and name "click" give
							// ".../audio/sound/click.wav".
							mp.setDataSource(mFilePath + event.mSoundName + ".wav");
							mp.prepare();

							mp.setLooping(event.mType == 1);
							mp.setVolume(currentVolume, currentVolume);
							
							mp.setOnCompletionListener(this);
							// The player goes into both maps before start() so that onCompletion
							// can find its id.
							mPlayersMapLock.lock();
							mIdToPlayerMap.put(event.mID, mp);
							mPlayerToIDMap.put(mp, Integer.valueOf(event.mID));
							mPlayersMapLock.unlock();
							mp.start();
						}
						catch (IOException e) {
							e.printStackTrace();
							mp.release();
						}
					}
					break;
					
				case 2: //stop
					{
						mPlayersMapLock.lock();
						MediaPlayer mp = mIdToPlayerMap.get(event.mID);
						mIdToPlayerMap.remove(event.mID);
						mPlayerToIDMap.remove(mp);

						//drop the pending FADE of this sound
						FadeInfo toDelete = null;
						// Only the first matching fade is removed here; any other fade for this id
						// is dropped on the next pass because its player is gone.
						for (FadeInfo fi : mFades) {
							if (fi.mId == event.mID) {
								toDelete = fi;
								break;
							}
						}
						if (toDelete != null) {
							mFades.remove(toDelete);
						}
						mPlayersMapLock.unlock();

						if (mp != null)
						{
							mp.stop();
							mp.release();
							mp = null;
						}
					}
					break;
					
				case 3: //pause
					{ 
						mPlayersMapLock.lock();
						MediaPlayer mp = mIdToPlayerMap.get(event.mID);
						mPlayersMapLock.unlock();
						
						if (mp != null)
							mp.pause();
					}
					break;
					
				case 4: //unpause
					{
						mPlayersMapLock.lock();
						MediaPlayer mp = mIdToPlayerMap.get(event.mID);
						mPlayersMapLock.unlock();
						
						if (mp != null)
							mp.start();
					}
					break;
					
				case 5: //suspend
					{
						mPlayersMapLock.lock();
						// Pauses every live player. Wake (case 6) calls start() on all of them, so
						// a sound paused on its own before a suspend also resumes on wake.
						Iterator<Map.Entry<MediaPlayer, Integer>> it = mPlayerToIDMap.entrySet().iterator();
						while (it.hasNext()) 
						{
							Map.Entry<MediaPlayer, Integer> pairs = it.next();
							MediaPlayer mp = pairs.getKey();
							mp.pause();
						}
						mPlayersMapLock.unlock();
					}
					break;
					
				case 6: //wake
					{
						mPlayersMapLock.lock();
						Iterator<Map.Entry<MediaPlayer, Integer>> it = mPlayerToIDMap.entrySet().iterator();
						while (it.hasNext()) 
						{
							Map.Entry<MediaPlayer, Integer> pairs = it.next();
							MediaPlayer mp = pairs.getKey();
							mp.start();
						}
						mPlayersMapLock.unlock();
					}
					break;
					
				case 7: //fade
					{
						mPlayersMapLock.lock();
						FadeInfo fi = new FadeInfo();
						fi.mId = event.mID;
						fi.mTimestamp = System.currentTimeMillis();
						fi.mFadeTime = fi.mTimestamp + (long)(event.mTime*1000.0f);
						mFades.add(fi);
						mPlayersMapLock.unlock();
					}
					break;
				}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			try
			{
				sleep(50);
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	private static native void soundCompleted(int id);

	/**
	 * Removes the finished player from both maps and releases it under the lock, then reports the
	 * id outside the lock. A player not found in the map is still released but not reported.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		mPlayersMapLock.lock();
		Integer id = mPlayerToIDMap.get(mp);
		if (id != null)
			mIdToPlayerMap.remove(id);
		mPlayerToIDMap.remove(mp);
		mp.stop();
		mp.release();
		mPlayersMapLock.unlock();
		
		if (id != null)
			soundCompleted(id.intValue());
	}
}
