/*
 * Carries one queued request to the audio thread: what to do, which sound id it targets, which
 * file to play, and a duration used by fades only.
 */
package com.welberex.audio;

/**
 * One request for the AudioSystem thread. mType: 0 sound, 1 looping sound, 2 stop, 3 pause,
 * 4 unpause, 5 suspend all, 6 wake all, 7 fade over mTime seconds.
 */
class AudioSystemEvent
{
	int mType;
	int mID;
	String mSoundName;
	float mTime;

	AudioSystemEvent(int type, int id, String soundName)
	{
		this(type, id, soundName, 0.0f);
	}

	AudioSystemEvent(int type, int id, String soundName, float time)
	{
		mType = type;
		mID = id;
		mSoundName = soundName;
		mTime = time;
	}
}
