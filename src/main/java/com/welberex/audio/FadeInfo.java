/*
 * Holds the timing of one sound's fade, with no behaviour.
 */
package com.welberex.audio;

/**
 * A running fade: the sound's id, when it started and when it reaches silence, in milliseconds.
 */
class FadeInfo
{
	int mId;
	long mTimestamp;
	long mFadeTime;
}
