/*
 * Stand-in for libgamesource, the game's native engine and renderer, which is not rebuilt here.
 * It implements each native method that the Java code declares, and only those. Each prints one
 * line of what it received to stderr (and appends it to the file that GAMESOURCE_LOG names, when
 * set, so that tests can read it) and does nothing else: it draws, plays and calls back nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void say(const char *format, ...)
{
	va_list args;
	const char *logName = getenv("GAMESOURCE_LOG");
	FILE *log = logName != NULL ? fopen(logName, "a") : NULL;

	va_start(args, format);
	fputs("gamesource: ", stderr);
	vfprintf(stderr, format, args);
	fputc('\n', stderr);
	fflush(stderr);
	va_end(args);
	if (log != NULL)
	{
		va_start(args, format);
		vfprintf(log, format, args);
		fputc('\n', log);
		fclose(log);
		va_end(args);
	}
}

/* Prints a Java string with a name, such as "nativeInit(/sdcard/data/)". */
static void sayString(JNIEnv *env, const char *name, jstring text)
{
	const char *chars = text != NULL ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;

	say("%s(%s)", name, chars != NULL ? chars : "null");
	if (chars != NULL)
		(*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoActivity_nativeResume(JNIEnv *env, jclass cls)
{
	say("nativeResume()");
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoActivity_nativePause(JNIEnv *env, jclass cls)
{
	say("nativePause()");
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoActivity_nativeDone(JNIEnv *env, jclass cls)
{
	say("nativeDone()");
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoGLSurfaceView_nativeOnKeyEvent(JNIEnv *env, jobject view,
	jint action, jint key, jint unichar)
{
	say("nativeOnKeyEvent(%d, %d, %d)", action, key, unichar);
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoGLSurfaceView_nativeOnTouchEvent(JNIEnv *env, jobject view,
	jint action, jfloat x, jfloat y)
{
	say("nativeOnTouchEvent(%d, %.1f, %.1f)", action, x, y);
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoRenderer_nativeInit(JNIEnv *env, jclass cls, jstring filePath)
{
	sayString(env, "nativeInit", filePath);
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoRenderer_nativeResize(JNIEnv *env, jclass cls,
	jint width, jint height)
{
	say("nativeResize(%d, %d)", width, height);
}

JNIEXPORT void JNICALL Java_com_welberex_montezumahd_DemoRenderer_nativeRender(JNIEnv *env, jclass cls)
{
	say("nativeRender()");
}

JNIEXPORT void JNICALL Java_com_welberex_audio_AudioSystem_soundCompleted(JNIEnv *env, jclass cls, jint id)
{
	say("soundCompleted(%d)", id);
}

JNIEXPORT void JNICALL Java_com_welberex_common_GameEditBox_nativeOnOk(JNIEnv *env, jclass cls, jstring text)
{
	sayString(env, "nativeOnOk", text);
}

JNIEXPORT void JNICALL Java_com_welberex_common_GameEditBox_nativeOnCancel(JNIEnv *env, jclass cls)
{
	say("nativeOnCancel()");
}
