/* Stand-in for the missing native library "aldioopus": the JNI methods of OpusEncoder and OpusDecoder
 * written over Debian's libopus. The voice activity probability is computed here (libopus keeps its own
 * analysis private): frame energy against a tracked noise floor. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <opus/opus.h>

typedef struct {
    OpusEncoder *opus;
    double noiseFloor; /* tracked mean square of the input noise, for the activity probability */
} EncoderHandle;

/* application is the bitrate the Java side chooses: OPUS_AUTO (-1000) or bits per second. */
JNIEXPORT jlong JNICALL Java_com_prisatra_aldiov2engine_codec_opus_OpusEncoder_nativeInitEncoder(
        JNIEnv *env, jobject self, jint numOfSamplesPerSecond, jint numOfChannels, jdouble frameLoss, jint application) {
    int error;
    EncoderHandle *handle = malloc(sizeof(EncoderHandle));
    if (handle == NULL) return 0;
    handle->opus = opus_encoder_create(numOfSamplesPerSecond, numOfChannels, OPUS_APPLICATION_VOIP, &error);
    if (error != OPUS_OK || opus_encoder_ctl(handle->opus, OPUS_SET_BITRATE(application)) != OPUS_OK) {
        if (error == OPUS_OK) opus_encoder_destroy(handle->opus);
        free(handle);
        return 0;
    }
    opus_encoder_ctl(handle->opus, OPUS_SET_SIGNAL(OPUS_SIGNAL_VOICE));
    opus_encoder_ctl(handle->opus, OPUS_SET_PACKET_LOSS_PERC((int) (frameLoss * 100)));
    handle->noiseFloor = 1000;
    return (jlong) (intptr_t) handle;
}

/* bytesEncoded is the frame length in samples per channel; returns the packet length or an Opus error code. */
JNIEXPORT jint JNICALL Java_com_prisatra_aldiov2engine_codec_opus_OpusEncoder_nativeEncodeBytes2(
        JNIEnv *env, jobject self, jlong inEncoderValue, jshortArray inPcmData, jint bytesEncoded,
        jbyteArray outEncodedData, jobject analysisInfo, jboolean isTalkingFlag) {
    EncoderHandle *handle = (EncoderHandle *) (intptr_t) inEncoderValue;
    if (handle == NULL || bytesEncoded <= 0 || bytesEncoded > (*env)->GetArrayLength(env, inPcmData)) return OPUS_BAD_ARG;
    jshort *pcm = (*env)->GetShortArrayElements(env, inPcmData, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, outEncodedData, NULL);
    int result = opus_encode(handle->opus, pcm, bytesEncoded, (unsigned char *) out,
                             (*env)->GetArrayLength(env, outEncodedData));
    double energy = 0;
    for (int i = 0; i < bytesEncoded; i++) energy += (double) pcm[i] * pcm[i];
    (*env)->ReleaseByteArrayElements(env, outEncodedData, out, 0);
    (*env)->ReleaseShortArrayElements(env, inPcmData, pcm, JNI_ABORT);

    /* The floor follows quieter frames at once and louder ones by 0.05 dB a frame; the probability is
     * r^2 / (r^2 + 100) for r = energy over floor, so 10 dB above the floor is even odds, 20 dB is 0.99. */
    energy = energy / bytesEncoded;
    handle->noiseFloor = energy < handle->noiseFloor ? (energy > 100 ? energy : 100) : handle->noiseFloor * 1.0116;
    double ratio = energy / handle->noiseFloor;
    if (analysisInfo != NULL) {
        jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, analysisInfo), "activityProbablity", "F");
        (*env)->SetFloatField(env, analysisInfo, field, (jfloat) (ratio * ratio / (ratio * ratio + 100)));
    }
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_prisatra_aldiov2engine_codec_opus_OpusEncoder_nativeReleaseEncoder(
        JNIEnv *env, jobject self, jlong inEncoderValue) {
    EncoderHandle *handle = (EncoderHandle *) (intptr_t) inEncoderValue;
    if (handle == NULL) return JNI_FALSE;
    opus_encoder_destroy(handle->opus);
    free(handle);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_prisatra_aldiov2engine_codec_opus_OpusDecoder_nativeGetDecoderControlSize(
        JNIEnv *env, jobject self, jint numOfChannels) {
    int size = opus_decoder_get_size(numOfChannels);
    return size > 0 ? size : -1;
}

/* The decoder state lives in decControl; libopus keeps it free of pointers into itself, so it may move. */
JNIEXPORT jboolean JNICALL Java_com_prisatra_aldiov2engine_codec_opus_OpusDecoder_nativeInitDecoder(
        JNIEnv *env, jobject self, jbyteArray decControl, jint numOfSamplesPerSecond, jint numOfChannels,
        jdouble prevFrameLossCoefficient) {
    if ((*env)->GetArrayLength(env, decControl) < opus_decoder_get_size(numOfChannels)) return JNI_FALSE;
    jbyte *state = (*env)->GetByteArrayElements(env, decControl, NULL);
    int error = opus_decoder_init((OpusDecoder *) state, numOfSamplesPerSecond, numOfChannels);
    (*env)->ReleaseByteArrayElements(env, decControl, state, 0);
    return error == OPUS_OK ? JNI_TRUE : JNI_FALSE;
}

/* An empty or missing frame asks libopus to conceal a lost one; returns samples per channel or an Opus error code. */
JNIEXPORT jint JNICALL Java_com_prisatra_aldiov2engine_codec_opus_OpusDecoder_nativeDecodeBytes(
        JNIEnv *env, jobject self, jbyteArray decControl, jbyteArray opusFrame, jint numOfBytesInFrame,
        jshortArray pcmFrame) {
    int channels = (*env)->GetArrayLength(env, decControl) >= opus_decoder_get_size(2) ? 2 : 1;
    jbyte *state = (*env)->GetByteArrayElements(env, decControl, NULL);
    jbyte *in = opusFrame != NULL && numOfBytesInFrame > 0 ? (*env)->GetByteArrayElements(env, opusFrame, NULL) : NULL;
    jshort *pcm = (*env)->GetShortArrayElements(env, pcmFrame, NULL);
    int result = opus_decode((OpusDecoder *) state, (const unsigned char *) in, in != NULL ? numOfBytesInFrame : 0,
                             pcm, (*env)->GetArrayLength(env, pcmFrame) / channels, 0);
    (*env)->ReleaseShortArrayElements(env, pcmFrame, pcm, 0);
    if (in != NULL) (*env)->ReleaseByteArrayElements(env, opusFrame, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, decControl, state, 0);
    return result;
}
