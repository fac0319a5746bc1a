/* Stand-in for libNewspaperARLibActivity.so, the native AR tracker/camera/renderer built on the
 * Qualcomm QCAR SDK (not available). The tracker "recognises" the ImageTarget names of the
 * downloaded dataset.xml: a touch while the camera runs returns the target whose vertical screen
 * band (one per target, in file order) holds x. */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

#define MAX_TARGETS 64
#define MAX_NAME 256

static int camera_running = 0;
static int screen_w = 0;
static int n = 0;
static char names[MAX_TARGETS][MAX_NAME];

/* <filesDir>/newspaperar/<file> through thiz.getFilesDir().getPath() */
static int storage_file(JNIEnv *env, jobject thiz, const char *file, char *out, size_t len)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID getFilesDir = (*env)->GetMethodID(env, cls, "getFilesDir", "()Ljava/io/File;");
    if (getFilesDir == NULL)
        return 0;
    jobject dir = (*env)->CallObjectMethod(env, thiz, getFilesDir);
    if ((*env)->ExceptionCheck(env) || dir == NULL)
        return 0;
    jclass fileCls = (*env)->GetObjectClass(env, dir);
    jmethodID getPath = (*env)->GetMethodID(env, fileCls, "getPath", "()Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallObjectMethod(env, dir, getPath);
    if ((*env)->ExceptionCheck(env) || path == NULL)
        return 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(out, len, "%s/newspaperar/%s", p, file);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return 1;
}

static long file_size(const char *path)
{
    struct stat st;
    if (stat(path, &st) != 0)
        return -1;
    return (long) st.st_size;
}

/* Reads the name attribute of every <ImageTarget> of dataset.xml; returns 1 when the file was read. */
static int read_targets(JNIEnv *env, jobject thiz)
{
    char path[4096];
    static char buf[1 << 20];
    if (!storage_file(env, thiz, "dataset.xml", path, sizeof(path)))
        return 0;
    FILE *f = fopen(path, "rb");
    if (f == NULL)
        return 0;
    size_t len = fread(buf, 1, sizeof(buf) - 1, f);
    fclose(f);
    buf[len] = '\0';

    n = 0;
    char *p = buf;
    while (n < MAX_TARGETS && (p = strstr(p, "<ImageTarget")) != NULL) {
        char *end = strchr(p, '>');
        if (end == NULL)
            break;
        char *a = strstr(p, " name=\"");
        if (a != NULL && a < end) {
            a += 7;
            char *q = strchr(a, '"');
            if (q != NULL && q < end) {
                size_t l = (size_t) (q - a);
                if (l >= MAX_NAME)
                    l = MAX_NAME - 1;
                memcpy(names[n], a, l);
                names[n][l] = '\0';
                n++;
            }
        }
        p = end;
    }
    return 1;
}

JNIEXPORT jint JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_getOpenGlEsVersionNative(JNIEnv *env, jobject thiz)
{
    return 2;
}

JNIEXPORT void JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_setActivityPortraitMode(JNIEnv *env, jobject thiz, jboolean isPortrait)
{
}

JNIEXPORT void JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_initApplicationNative(JNIEnv *env, jobject thiz, jint width, jint height)
{
    screen_w = width;
}

JNIEXPORT jint JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_initTracker(JNIEnv *env, jobject thiz)
{
    return 1;
}

JNIEXPORT jint JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_loadTrackerData(JNIEnv *env, jobject thiz)
{
    char path[4096];
    if (!storage_file(env, thiz, "dataset.xml", path, sizeof(path)) || file_size(path) <= 0)
        return 0;
    if (!storage_file(env, thiz, "dataset.dat", path, sizeof(path)) || file_size(path) <= 0)
        return 0;
    return read_targets(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_onQCARInitializedNative(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_startCamera(JNIEnv *env, jobject thiz)
{
    camera_running = 1;
}

JNIEXPORT void JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_stopCamera(JNIEnv *env, jobject thiz)
{
    camera_running = 0;
}

JNIEXPORT void JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_setProjectionMatrix(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jboolean JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_autofocus(JNIEnv *env, jobject thiz)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_setFocusMode(JNIEnv *env, jobject thiz, jint mode)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_activateFlash(JNIEnv *env, jobject thiz, jboolean flash)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_switchDatasetAsap(JNIEnv *env, jobject thiz)
{
    read_targets(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_reloadTexturesNative(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jstring JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_nativeTouchEvent(JNIEnv *env, jobject thiz, jfloat x, jfloat y)
{
    if (!camera_running || n <= 0)
        return NULL;
    int i = screen_w > 0 ? (int) (x * n / screen_w) : 0;
    if (i < 0)
        i = 0;
    if (i > n - 1)
        i = n - 1;
    return (*env)->NewStringUTF(env, names[i]);
}

JNIEXPORT void JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_deinitTracker(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_destroyTrackerData(JNIEnv *env, jobject thiz)
{
    n = 0;
}

JNIEXPORT void JNICALL
Java_com_lornevik_newspaperar_NewspaperARLibActivity_deinitApplicationNative(JNIEnv *env, jobject thiz)
{
    screen_w = 0;
    camera_running = 0;
}

JNIEXPORT void JNICALL
Java_com_lornevik_newspaperar_ImageTargetsRenderer_initRendering(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL
Java_com_lornevik_newspaperar_ImageTargetsRenderer_updateRendering(JNIEnv *env, jobject thiz, jint width, jint height)
{
}

JNIEXPORT void JNICALL
Java_com_lornevik_newspaperar_ImageTargetsRenderer_renderFrame(JNIEnv *env, jobject thiz)
{
}
