/* Stand-in for libClawApp, the native game engine, which is not rebuilt here.
 * It implements every native method that the Java side declares and prints each call with its
 * arguments on stderr, so that a run shows what the engine received. */
#include <jni.h>
#include <stdio.h>

#define CALL(...) (fprintf(stderr, "ClawApp: " __VA_ARGS__), fputc('\n', stderr), fflush(stderr))

JNIEXPORT void JNICALL Java_com_Nornetia_Android_ClawActivity_nativePause(JNIEnv *env, jclass c)
{ CALL("nativePause()"); }

JNIEXPORT void JNICALL Java_com_Nornetia_Android_ClawActivity_nativeResume(JNIEnv *env, jclass c)
{ CALL("nativeResume()"); }

JNIEXPORT void JNICALL Java_com_Nornetia_Android_ClawActivity_nativeKeyEvent(JNIEnv *env, jclass c, jint action, jint key)
{ CALL("nativeKeyEvent(%d, %d)", action, key); }

JNIEXPORT void JNICALL Java_com_Nornetia_Android_ClawGLSurfaceView_nativeInit(JNIEnv *env, jclass c)
{ CALL("nativeInit()"); }

JNIEXPORT void JNICALL Java_com_Nornetia_Android_ClawGLSurfaceView_nativeResize(JNIEnv *env, jclass c, jint width, jint height)
{ CALL("nativeResize(%d, %d)", width, height); }

JNIEXPORT void JNICALL Java_com_Nornetia_Android_ClawGLSurfaceView_nativeRender(JNIEnv *env, jclass c)
{ CALL("nativeRender()"); }

JNIEXPORT void JNICALL Java_com_Nornetia_Android_ClawGLSurfaceView_nativeAccelerometer(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{ CALL("nativeAccelerometer(%f, %f, %f)", x, y, z); }
