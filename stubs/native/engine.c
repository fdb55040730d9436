/*
 * Stand-in for the native barcode engine (libdalnono.so), not the engine itself: it keeps each reader's
 * settings and answers the licence calls, which accept no key and refuse every activation.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum setting {
    BarcodeOrientation, BarcodesToRead, RecognitionTimeout, BarcodeTypes, Code11Checksum, Code39Checksum,
    Code93Checksum, I2of5Checksum, ImageDespeckle, ImageDilate, ImageErode, ImageSharp, ImageInvert,
    PDFReadingType, PDFRenderDPI, QuietZoneSize, ScanInterval, ScanPage, Threshold, ThresholdCount,
    ThresholdMode, ThresholdStep, SETTINGS
};

struct param {
    char *name;
    jlong value;
    struct param *next;
};

struct reader {
    jlong settings[SETTINGS];
    jlong rectangle[4]; /* left, top, right, bottom; all 0: the whole image */
    struct param *params;
    char error[512];
};

static jfieldID handle(JNIEnv *env, jobject self) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "m_nComObjRef", "J");
}

static struct reader *reader(JNIEnv *env, jobject self) {
    return (struct reader *)(intptr_t)(*env)->GetLongField(env, self, handle(env, self));
}

#define METHOD(type, name, ...) JNIEXPORT type JNICALL Java_dalnono_BarcodeReader_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)

/* A setting kept as a number: the getter returns it through convert, the setter stores its argument. */
#define PAIR(name, get_type, set_type, convert) \
    METHOD(get_type, get##name) { return convert(reader(env, self)->settings[name]); } \
    METHOD(void, set##name, set_type value) { reader(env, self)->settings[name] = value; }

/* A setting kept as the number of an enum: getValue() in, the enum's private createEnum(long) out. */
#define ENUM(name, class) \
    METHOD(jobject, get##name) { \
        jclass type = (*env)->FindClass(env, "dalnono/" #class); \
        jmethodID create = (*env)->GetStaticMethodID(env, type, "createEnum", "(J)Ldalnono/" #class ";"); \
        return (*env)->CallStaticObjectMethod(env, type, create, reader(env, self)->settings[name]); \
    } \
    METHOD(void, set##name, jobject value) { \
        jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, value), "getValue", "()J"); \
        reader(env, self)->settings[name] = (*env)->CallLongMethod(env, value, get); \
    }

#define LONG(name) PAIR(name, jlong, jlong, )
#define BOOLEAN(name) PAIR(name, jboolean, jboolean, 0 !=)

LONG(BarcodeOrientation)
LONG(BarcodesToRead)
LONG(RecognitionTimeout)
LONG(BarcodeTypes)
BOOLEAN(Code11Checksum)
BOOLEAN(Code39Checksum)
BOOLEAN(Code93Checksum)
BOOLEAN(I2of5Checksum)
LONG(ImageDespeckle)
LONG(ImageDilate)
LONG(ImageErode)
PAIR(ImageSharp, jboolean, jlong, 0 !=)
BOOLEAN(ImageInvert)
ENUM(PDFReadingType, PDFReadingTypeEnum)
LONG(PDFRenderDPI)
ENUM(QuietZoneSize, QuietZoneSizeEnum)
LONG(ScanInterval)
LONG(ScanPage)
LONG(Threshold)
LONG(ThresholdCount)
ENUM(ThresholdMode, ThresholdModeEnum)
LONG(ThresholdStep)

METHOD(void, Init) {
    struct reader *r = calloc(1, sizeof *r);
    r->settings[BarcodeTypes] = -1;        /* BT_All */
    r->settings[BarcodeOrientation] = 255; /* BO_All */
    r->settings[ThresholdMode] = 1;        /* TM_Automatic */
    r->settings[PDFReadingType] = 1;       /* PDF_Render */
    r->settings[PDFRenderDPI] = 300;
    r->settings[QuietZoneSize] = 3;        /* QZ_Normal */
    (*env)->SetLongField(env, self, handle(env, self), (jlong)(intptr_t)r);
}

METHOD(void, Destroy) {
    struct reader *r = reader(env, self);
    if (!r)
        return;
    while (r->params) {
        struct param *next = r->params->next;
        free(r->params->name);
        free(r->params);
        r->params = next;
    }
    free(r);
    (*env)->SetLongField(env, self, handle(env, self), 0);
}

METHOD(jstring, getLastErrorText) {
    return (*env)->NewStringUTF(env, reader(env, self)->error);
}

METHOD(void, SetScanRectangle, jlong left, jlong top, jlong right, jlong bottom) {
    jlong *rectangle = reader(env, self)->rectangle;
    rectangle[0] = left;
    rectangle[1] = top;
    rectangle[2] = right;
    rectangle[3] = bottom;
}

/* The extra parameter of that name; a new one, set to 0, when create is set and there is none. */
static struct param *param(JNIEnv *env, jobject self, jstring name, int create) {
    struct reader *r = reader(env, self);
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    struct param *p = r->params;
    while (p && strcmp(p->name, chars))
        p = p->next;
    if (!p && create) {
        p = calloc(1, sizeof *p);
        p->name = strdup(chars);
        p->next = r->params;
        r->params = p;
    }
    (*env)->ReleaseStringUTFChars(env, name, chars);
    return p;
}

METHOD(void, setExtraParam, jstring name, jlong value) {
    param(env, self, name, 1)->value = value;
}

METHOD(jlong, getExtraParam, jstring name) {
    struct param *p = param(env, self, name, 0);
    return p ? p->value : 0;
}

/* The licence manager: no licence key or activation code is valid here, and no licence server answers. */
#define LICENCE(type, name, ...) JNIEXPORT type JNICALL Java_dalnono_LicManager_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)

LICENCE(void, Init) {}

LICENCE(void, AddLicenseKey, jstring key) {}

LICENCE(void, SetActivationCode, jstring code) {}

/* format, with the key (or "" for null) put in its %s */
static jstring with_key(JNIEnv *env, const char *format, jstring key) {
    const char *chars = key ? (*env)->GetStringUTFChars(env, key, NULL) : "";
    char text[1024];
    snprintf(text, sizeof text, format, chars);
    if (key)
        (*env)->ReleaseStringUTFChars(env, key, chars);
    return (*env)->NewStringUTF(env, text);
}

LICENCE(jstring, ActivateLicenseOnline, jstring key) {
    if (!key || !(*env)->GetStringLength(env, key))
        return (*env)->NewStringUTF(env, "Activation refused: no licence key was given");
    return with_key(env, "Activation refused: no licence server accepts the key %s", key);
}

LICENCE(jstring, GetActivationLink, jstring key) {
    return with_key(env, "http://localhost/activate?key=%s", key);
}
