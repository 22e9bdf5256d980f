/*
 * Stand-in for the NICTASR VAD engine's native library (libJniNICTASR_VAD.so), which is not served:
 * the JNI methods of jp.go.cydetia.nictasr_vad.jni.AbstractJniNICTASR_VAD. create reads the
 * engine's ini file (rootPath/configPath; no file, no engine); addData judges 16-bit little-endian
 * mono PCM at 16 kHz in 10 ms frames by their mean amplitude and reports the start and end of speech
 * through jniCallback(STATUS, VAD_STARTPU / VAD_ENDPU, "<ms from start where it began>").
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define FRAME 160
#define STATUS 0
#define VAD_STARTPU 2
#define VAD_ENDPU 3

typedef struct {
    int threshold, start_frames, end_frames; /* settings from the ini file */
    int speech, run;    /* in speech; frames in a row that disagree with it */
    long sum, count;    /* the frame being filled */
    long long frames;   /* frames judged since start */
} Vad;

static int report(JNIEnv *env, jobject self, Vad *v, int code) {
    char ms[32];
    jmethodID cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "jniCallback",
                                       "(IILjava/lang/String;)V");
    snprintf(ms, sizeof ms, "%lld", (v->frames - v->run) * 10);
    (*env)->CallVoidMethod(env, self, cb, STATUS, code, (*env)->NewStringUTF(env, ms));
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

static void reset(Vad *v) {
    v->speech = v->run = 0;
    v->sum = v->count = 0;
    v->frames = 0;
}

JNIEXPORT jlong JNICALL Java_jp_go_cydetia_nictasr_1vad_jni_AbstractJniNICTASR_1VAD_create(
        JNIEnv *env, jobject self, jstring rootPath, jstring configPath) {
    char path[4096], line[256];
    const char *root = (*env)->GetStringUTFChars(env, rootPath, NULL);
    const char *config = (*env)->GetStringUTFChars(env, configPath, NULL);
    snprintf(path, sizeof path, "%s/%s", root, config);
    (*env)->ReleaseStringUTFChars(env, rootPath, root);
    (*env)->ReleaseStringUTFChars(env, configPath, config);
    FILE *f = fopen(path, "r");
    if (f == NULL) return 0;
    Vad *v = calloc(1, sizeof *v);
    v->threshold = 1000;
    v->start_frames = 5;
    v->end_frames = 30;
    while (fgets(line, sizeof line, f) != NULL) {
        sscanf(line, "threshold=%d", &v->threshold);
        sscanf(line, "start_frames=%d", &v->start_frames);
        sscanf(line, "end_frames=%d", &v->end_frames);
    }
    fclose(f);
    return (jlong) (intptr_t) v;
}

JNIEXPORT jint JNICALL Java_jp_go_cydetia_nictasr_1vad_jni_AbstractJniNICTASR_1VAD_start(
        JNIEnv *env, jobject self, jlong id) {
    reset((Vad *) (intptr_t) id);
    return 0;
}

JNIEXPORT jint JNICALL Java_jp_go_cydetia_nictasr_1vad_jni_AbstractJniNICTASR_1VAD_addData(
        JNIEnv *env, jobject self, jlong id, jbyteArray data, jlong num_samples) {
    Vad *v = (Vad *) (intptr_t) id;
    jlong n = (*env)->GetArrayLength(env, data) / 2;
    if (num_samples < n) n = num_samples;
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    int rc = 0;
    for (jlong i = 0; i < n && rc == 0; i++) {
        v->sum += abs((int16_t) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8)));
        if (++v->count < FRAME) continue;
        int loud = v->sum / FRAME >= v->threshold;
        v->sum = v->count = 0;
        v->frames++;
        v->run = loud != v->speech ? v->run + 1 : 0;
        if (v->run >= (v->speech ? v->end_frames : v->start_frames)) {
            v->speech = loud;
            rc = report(env, self, v, loud ? VAD_STARTPU : VAD_ENDPU);
            v->run = 0;
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return rc;
}

/* Speech still going on at the end of the input ends there. */
JNIEXPORT jint JNICALL Java_jp_go_cydetia_nictasr_1vad_jni_AbstractJniNICTASR_1VAD_end(
        JNIEnv *env, jobject self, jlong id) {
    Vad *v = (Vad *) (intptr_t) id;
    int rc = 0;
    if (v->speech) {
        v->run = 0;
        rc = report(env, self, v, VAD_ENDPU);
    }
    reset(v);
    return rc;
}

JNIEXPORT jint JNICALL Java_jp_go_cydetia_nictasr_1vad_jni_AbstractJniNICTASR_1VAD_abort(
        JNIEnv *env, jobject self, jlong id) {
    reset((Vad *) (intptr_t) id);
    return 0;
}

JNIEXPORT jint JNICALL Java_jp_go_cydetia_nictasr_1vad_jni_AbstractJniNICTASR_1VAD_destroy(
        JNIEnv *env, jobject self, jlong id) {
    free((Vad *) (intptr_t) id);
    return 0;
}
