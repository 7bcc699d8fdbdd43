/* Stand-in for libkuailailba, whose shipped build keeps the app's configuration hidden. This one decodes
   nothing: it returns a sample configuration for this host and hands an event key back as its token. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_zensalia_kuailailba_FlowersActivity_adjFromKey(JNIEnv *env, jobject activity) {
    return (*env)->NewStringUTF(env, "sample_topic!SampleBridge!SampleApp!app.example!USD!1!1!"
                                     "Welcome!Open the sample page?!https://app.example/welcome");
}

JNIEXPORT jstring JNICALL Java_com_zensalia_kuailailba_FlowersActivity_adjFromString(JNIEnv *env, jobject activity, jstring key) {
    return key;
}
