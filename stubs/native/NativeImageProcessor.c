/* Stand-in for the photo-filter library's native part (not served here): the per-pixel work of
 * com.zomato.photofilters.NativeImageProcessor on ARGB ints, alpha kept. */
#include <jni.h>

static int clamp(float v) {
    return v < 0 ? 0 : (v > 255 ? 255 : (int) (v + 0.5f));
}

typedef void (*pixel_op)(float rgb[3], const float *args);

static void apply(JNIEnv *env, jintArray pixels, pixel_op op, const float *args) {
    jsize n = (*env)->GetArrayLength(env, pixels);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (jsize i = 0; i < n; i++) {
        unsigned int c = (unsigned int) p[i];
        float rgb[3] = {(float) ((c >> 16) & 0xff), (float) ((c >> 8) & 0xff), (float) (c & 0xff)};
        op(rgb, args);
        p[i] = (jint) ((c & 0xff000000u) | ((unsigned int) clamp(rgb[0]) << 16)
                       | ((unsigned int) clamp(rgb[1]) << 8) | (unsigned int) clamp(rgb[2]));
    }
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
}

static void brightness(float rgb[3], const float *args) {
    for (int k = 0; k < 3; k++) rgb[k] += args[0];
}

static void contrast(float rgb[3], const float *args) {
    for (int k = 0; k < 3; k++) rgb[k] = (rgb[k] - 127.5f) * args[0] + 127.5f;
}

static void overlay(float rgb[3], const float *args) {
    float d = args[0] / 100.0f;
    for (int k = 0; k < 3; k++) rgb[k] = rgb[k] * (1 - d) + args[k + 1] * 255.0f * d;
}

static void saturation(float rgb[3], const float *args) {
    float grey = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
    for (int k = 0; k < 3; k++) rgb[k] = grey + (rgb[k] - grey) * args[0];
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_NativeImageProcessor_doBrightness(
        JNIEnv *env, jclass cls, jintArray pixels, jint value) {
    float args[1] = {(float) value};
    apply(env, pixels, brightness, args);
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_NativeImageProcessor_doContrast(
        JNIEnv *env, jclass cls, jintArray pixels, jfloat factor) {
    float args[1] = {factor};
    apply(env, pixels, contrast, args);
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_NativeImageProcessor_doColorOverlay(
        JNIEnv *env, jclass cls, jintArray pixels, jint depth, jfloat red, jfloat green, jfloat blue) {
    float args[4] = {(float) depth, red, green, blue};
    apply(env, pixels, overlay, args);
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_NativeImageProcessor_doSaturation(
        JNIEnv *env, jclass cls, jintArray pixels, jfloat level) {
    float args[1] = {level};
    apply(env, pixels, saturation, args);
}
