/*
 * Stand-in for libreqkey.so, the maker's native library behind com.ralvodor.reqkey.RequestKey (not
 * served). The real library holds the hidden request key, which is not to be made up: getReqKey
 * gives no key (null), so CryptoUtil sends requests unencrypted. pom.xml builds it with the
 * machine's gcc into target/native, which surefire's argLine puts on java.library.path.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_ralvodor_reqkey_RequestKey_getReqKey(JNIEnv *env, jclass cls) {
    return NULL;
}
