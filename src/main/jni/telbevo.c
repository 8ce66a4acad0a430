/*
 * The app's own native library (telbevo_studio_encreypt, and telbevo_studio_encreypt1 for the
 * test URL set), rebuilt from its Java callers:
 *  - TelbevoString.encryptMethod/decodeMethod: a reversible cipher (bytes XORed with a keystream,
 *    written as lowercase hex); decodeMethod(encryptMethod(x)) == x.
 *  - UrlsUtil/UrlsTestUtil.getUrlsBean: fills every String field of the UrlsBean with
 *    <server>/<field name>, where <server> is the system property "telbevo.server", else the
 *    environment variable TELBEVO_SERVER, else http://127.0.0.1:8080.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

static const char KEY[] = "telbevo-studio-seed-cipher";

static unsigned char keystream(size_t i) {
    return (unsigned char) (KEY[i % (sizeof KEY - 1)] ^ (i * 31 + 7));
}

static jstring encrypt(JNIEnv *env, jclass cls, jstring data) {
    if (data == NULL) return NULL;
    const char *in = (*env)->GetStringUTFChars(env, data, NULL);
    size_t n = strlen(in);
    char *out = malloc(n * 2 + 1);
    for (size_t i = 0; i < n; i++) {
        sprintf(out + i * 2, "%02x", (unsigned char) in[i] ^ keystream(i));
    }
    out[n * 2] = 0;
    (*env)->ReleaseStringUTFChars(env, data, in);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

static jstring decode(JNIEnv *env, jclass cls, jstring data) {
    if (data == NULL) return NULL;
    const char *in = (*env)->GetStringUTFChars(env, data, NULL);
    size_t n = strlen(in) / 2;
    char *out = malloc(n + 1);
    for (size_t i = 0; i < n; i++) {
        unsigned int b = 0;
        sscanf(in + i * 2, "%2x", &b);
        out[i] = (char) (b ^ keystream(i));
    }
    out[n] = 0;
    (*env)->ReleaseStringUTFChars(env, data, in);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_telbevo_app_android_encrypt_TelbevoString_encryptMethod(
        JNIEnv *env, jclass cls, jstring data) {
    return encrypt(env, cls, data);
}

JNIEXPORT jstring JNICALL Java_com_telbevo_app_android_encrypt_TelbevoString_decodeMethod(
        JNIEnv *env, jclass cls, jstring data) {
    return decode(env, cls, data);
}

static jstring server(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, "telbevo.server"));
    if (value != NULL) return value;
    const char *fromEnv = getenv("TELBEVO_SERVER");
    return (*env)->NewStringUTF(env, fromEnv != NULL ? fromEnv : "http://127.0.0.1:8080");
}

static jobject fill(JNIEnv *env, jobject bean) {
    jclass beanClass = (*env)->GetObjectClass(env, bean);
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jclass fieldClass = (*env)->FindClass(env, "java/lang/reflect/Field");
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getFields = (*env)->GetMethodID(env, classClass, "getDeclaredFields",
            "()[Ljava/lang/reflect/Field;");
    jmethodID getType = (*env)->GetMethodID(env, fieldClass, "getType", "()Ljava/lang/Class;");
    jmethodID getName = (*env)->GetMethodID(env, fieldClass, "getName", "()Ljava/lang/String;");
    const char *base = (*env)->GetStringUTFChars(env, server(env), NULL); /* kept for the process */
    jobjectArray fields = (*env)->CallObjectMethod(env, beanClass, getFields);
    jsize count = (*env)->GetArrayLength(env, fields);
    for (jsize i = 0; i < count; i++) {
        jobject field = (*env)->GetObjectArrayElement(env, fields, i);
        jobject type = (*env)->CallObjectMethod(env, field, getType);
        if (!(*env)->IsSameObject(env, type, stringClass)) continue;
        jstring name = (*env)->CallObjectMethod(env, field, getName);
        const char *cname = (*env)->GetStringUTFChars(env, name, NULL);
        char url[1024];
        snprintf(url, sizeof url, "%s/%s", base, cname);
        jfieldID id = (*env)->GetFieldID(env, beanClass, cname, "Ljava/lang/String;");
        (*env)->SetObjectField(env, bean, id, (*env)->NewStringUTF(env, url));
        (*env)->ReleaseStringUTFChars(env, name, cname);
    }
    return bean;
}

JNIEXPORT jobject JNICALL Java_com_telbevo_app_android_utils_UrlsUtil_getUrlsBean(
        JNIEnv *env, jobject self, jobject bean) {
    return fill(env, bean);
}

JNIEXPORT jobject JNICALL Java_com_telbevo_app_android_utils_UrlsTestUtil_getUrlsBean(
        JNIEnv *env, jobject self, jobject bean) {
    return fill(env, bean);
}
