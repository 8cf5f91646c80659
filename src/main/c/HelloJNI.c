#include <jni.h>
#include <stdio.h>

/* HelloJNI.sayHello: prints the greeting on standard output. */
JNIEXPORT void JNICALL Java_HelloJNI_sayHello(JNIEnv *env, jobject thisObj) {
    printf("Hello World!\n");
    fflush(stdout);
}
