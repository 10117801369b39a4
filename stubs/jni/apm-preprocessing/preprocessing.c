/* Stand-in for libapm-preprocessing.so, the native side of
 * com.torsavex.addf.library.chat.preprocessing.PreProcessing. The real one hooks the RTC engine's remote
 * frames; this one hooks the RTC stand-in (io.agora.rtc.RtcEngine.setRemoteFrameObserver), which then
 * calls onRemoteVideoFrameRgb(pixels, width, height, rotation, uid) on the PreProcessing object. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_torsavex_addf_library_chat_preprocessing_PreProcessing_enablePreProcessing(
        JNIEnv *env, jobject self, jboolean on) {
    jclass engine = (*env)->FindClass(env, "io/agora/rtc/RtcEngine");
    jmethodID hook = engine ? (*env)->GetStaticMethodID(env, engine, "setRemoteFrameObserver", "(Ljava/lang/Object;)V") : NULL;
    if (hook) (*env)->CallStaticVoidMethod(env, engine, hook, on ? self : NULL);
}
