/*
 * Stand-in for the visualizer's native renderer librenderer (not in the tree): the JNI functions that
 * visualizer.MicRenderer and visualizer.PlatformFileUtils declare. It keeps what the renderer is handed (type,
 * surface size, speed, colours, the number of skins, frames and beats, the sound data's size) and draws
 * nothing.
 */
#include <jni.h>

static struct {
	int type;
	int width, height;
	float speed;
	float colors[16];
	int skins;
	int frames;
	int beats;
	float level;
	int fft_length;
	int pcm_length;
} renderer;

#define RENDERER(name) JNICALL Java_com_obvavia_cventconnect_visualizer_MicRenderer_##name

JNIEXPORT void JNICALL Java_com_obvavia_cventconnect_visualizer_PlatformFileUtils_initAssetManager(JNIEnv *env, jclass cls, jobject assets) {
}

JNIEXPORT void RENDERER(init)(JNIEnv *env, jobject obj, jint type) {
	renderer.type = type;
}

JNIEXPORT void RENDERER(closeRenderer)(JNIEnv *env, jobject obj) {
	renderer.skins = 0;
}

JNIEXPORT void RENDERER(onSurfaceCreated)(JNIEnv *env, jobject obj) {
	renderer.frames = 0;
}

JNIEXPORT void RENDERER(onSurfaceChanged)(JNIEnv *env, jobject obj, jint width, jint height) {
	renderer.width = width;
	renderer.height = height;
}

JNIEXPORT void RENDERER(onDrawFrame)(JNIEnv *env, jobject obj) {
	renderer.frames++;
}

JNIEXPORT void RENDERER(onBeat)(JNIEnv *env, jobject obj) {
	renderer.beats++;
}

JNIEXPORT void RENDERER(updateFFTData)(JNIEnv *env, jobject obj, jfloatArray real, jfloatArray imaginary, jint length) {
	renderer.fft_length = length;
}

JNIEXPORT void RENDERER(updatePCMData)(JNIEnv *env, jobject obj, jshortArray data, jint length) {
	renderer.pcm_length = length;
}

JNIEXPORT void RENDERER(updateDecibelLevel)(JNIEnv *env, jobject obj, jfloat level) {
	renderer.level = level;
}

JNIEXPORT void RENDERER(setSpeed)(JNIEnv *env, jobject obj, jfloat speed) {
	renderer.speed = speed;
}

JNIEXPORT void RENDERER(setColorMatrix)(JNIEnv *env, jobject obj, jfloatArray matrix) {
	(*env)->GetFloatArrayRegion(env, matrix, 0, 16, renderer.colors);
}

JNIEXPORT void RENDERER(passSkinToNativeRenderer)(JNIEnv *env, jobject obj, jstring key, jstring filename) {
	renderer.skins++;
}
