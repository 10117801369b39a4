/* Stand-in for libapm-preprocessing.so, the native side of
 * com.torsavex.addf.library.chat.preprocessing.PreProcessing. The real one hooks the RTC engine's remote
 * frames; the RTC stand-in delivers none, so switching it on or off has nothing to hook. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_torsavex_addf_library_chat_preprocessing_PreProcessing_enablePreProcessing(
        JNIEnv *env, jobject self, jboolean on) {
}
