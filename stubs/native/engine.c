/* Stand-in for the native barcode engine: keeps each reader's settings and hands reads to stubs/java. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI(function, ...) (*env)->function(env, ##__VA_ARGS__)
#define NATIVE(class, type, name, ...) \
	JNIEXPORT type JNICALL Java_dalnono_##class##_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)
#define METHOD(type, name, ...) NATIVE(BarcodeReader, type, name, ##__VA_ARGS__)

#define SETTINGS(LONG, BOOLEAN, PAIR, ENUM) \
	LONG(BarcodeOrientation) LONG(BarcodesToRead) LONG(RecognitionTimeout) LONG(BarcodeTypes) \
	BOOLEAN(Code11Checksum) BOOLEAN(Code39Checksum) BOOLEAN(Code93Checksum) BOOLEAN(I2of5Checksum) \
	LONG(ImageDespeckle) LONG(ImageDilate) LONG(ImageErode) PAIR(ImageSharp, jboolean, jlong, 0 !=) \
	BOOLEAN(ImageInvert) ENUM(PDFReadingType) LONG(PDFRenderDPI) ENUM(QuietZoneSize) LONG(ScanInterval) \
	LONG(ScanPage) LONG(Threshold) LONG(ThresholdCount) ENUM(ThresholdMode) LONG(ThresholdStep)
#define NAME(name, ...) name,
enum { SETTINGS(NAME, NAME, NAME, NAME) COUNT };

struct param {
	struct param *next;
	jlong value;
	char name[];
};

struct reader {
	jlong settings[COUNT];
	jlong rectangle[4]; /* left, top, right, bottom */
	struct param *params;
	jobject result; /* of the last read */
};

static jfieldID handle(JNIEnv *env, jobject self) {
	jclass type = JNI(GetObjectClass, self);
	return JNI(GetFieldID, type, "m_nComObjRef", "J");
}

static struct reader *reader(JNIEnv *env, jobject self) {
	return (struct reader *)(intptr_t)JNI(GetLongField, self, handle(env, self));
}

#define PAIR(name, get_type, set_type, convert) \
	METHOD(get_type, get##name) { return convert(reader(env, self)->settings[name]); } \
	METHOD(void, set##name, set_type value) { reader(env, self)->settings[name] = value; }
#define LONG(name) PAIR(name, jlong, jlong, )
#define BOOLEAN(name) PAIR(name, jboolean, jboolean, 0 !=)

/* getValue() in, createEnum(long) out */
#define ENUM(name) \
	METHOD(jobject, get##name) { \
		jclass type = JNI(FindClass, "dalnono/" #name "Enum"); \
		jmethodID create = JNI(GetStaticMethodID, type, "createEnum", "(J)Ldalnono/" #name "Enum;"); \
		return JNI(CallStaticObjectMethod, type, create, reader(env, self)->settings[name]); \
	} \
	METHOD(void, set##name, jobject value) { \
		jclass type = JNI(GetObjectClass, value); \
		jmethodID get = JNI(GetMethodID, type, "getValue", "()J"); \
		reader(env, self)->settings[name] = JNI(CallLongMethod, value, get); \
	}

SETTINGS(LONG, BOOLEAN, PAIR, ENUM)

METHOD(void, Init) {
	struct reader *r = calloc(1, sizeof *r);
	r->settings[BarcodeTypes] = -1;
	r->settings[BarcodeOrientation] = 255;
	r->settings[ThresholdMode] = r->settings[PDFReadingType] = 1;
	r->settings[PDFRenderDPI] = 300;
	r->settings[QuietZoneSize] = 3;
	JNI(SetLongField, self, handle(env, self), (jlong)(intptr_t)r);
}

METHOD(void, Destroy) {
	struct reader *r = reader(env, self);
	for (struct param *p = r ? r->params : NULL, *next; p; p = next) {
		next = p->next;
		free(p);
	}
	free(r);
	JNI(SetLongField, self, handle(env, self), 0);
}

METHOD(jstring, getLastErrorText) {
	jobject result = reader(env, self)->result;
	return result ? JNI(GetObjectArrayElement, result, 1) : JNI(NewStringUTF, "");
}

METHOD(void, SetScanRectangle, jlong left, jlong top, jlong right, jlong bottom) {
	memcpy(reader(env, self)->rectangle, (jlong[]){left, top, right, bottom}, sizeof(jlong[4]));
}

/* Added as 0 when there is none */
static jlong *param(JNIEnv *env, jobject self, jstring name) {
	struct reader *r = reader(env, self);
	const char *chars = JNI(GetStringUTFChars, name, NULL);
	struct param *p = r->params;
	while (p && strcmp(p->name, chars))
		p = p->next;
	if (!p) {
		p = calloc(1, sizeof *p + strlen(chars) + 1);
		strcpy(p->name, chars);
		p->next = r->params;
		r->params = p;
	}
	JNI(ReleaseStringUTFChars, name, chars);
	return &p->value;
}

METHOD(void, setExtraParam, jstring name, jlong value) {
	*param(env, self, name) = value;
}

METHOD(jlong, getExtraParam, jstring name) {
	return *param(env, self, name);
}

static jobject read(JNIEnv *env, jobject self, jobject input, jint width, jint height, jint bpp, jint bps) {
	struct reader *r = reader(env, self);
	jlongArray rectangle = JNI(NewLongArray, 4);
	JNI(SetLongArrayRegion, rectangle, 0, 4, r->rectangle);
	jclass engine = JNI(FindClass, "dalnono/engine/Engine");
	jmethodID method = JNI(GetStaticMethodID, engine, "read",
		"(Ldalnono/BarcodeReader;Ljava/lang/Object;IIII[J)[Ljava/lang/Object;");
	jobject result = JNI(CallStaticObjectMethod, engine, method, self, input, width, height, bpp, bps, rectangle);
	r->result = JNI(NewGlobalRef, result);
	jclass type = JNI(FindClass, "dalnono/BarcodeCollection");
	jobject collection = JNI(AllocObject, type);
	JNI(SetLongField, collection, handle(env, collection), (jlong)(intptr_t)r->result);
	return collection;
}

#define READ(name, type) METHOD(jobject, name, type input) { return read(env, self, input, 0, 0, 0, 0); }
READ(ReadFromFile, jstring)
READ(ReadFromImage, jobject)

METHOD(jobject, ReadFromBuffer, jbyteArray buffer, jint width, jint height, jint bpp, jint bps) {
	return read(env, self, buffer, width, height, bpp, bps);
}

METHOD(jobject, ReadFromMemFile, jlong address, jlong size) {
	return read(env, self, JNI(NewDirectByteBuffer, (void *)(intptr_t)address, size), 0, 0, 0, 0);
}

/* The bitmap read as a .bmp file: behind a 14-byte header. dib[0] biSize, 1 width, 2 height, 8 biClrUsed */
METHOD(jobject, ReadFromBitmap, jlong address, jlong options) {
	int32_t *dib = (int32_t *)(intptr_t)address, bits = dib[3] >> 16;
	uint32_t offset = 14 + dib[0] + 4 * (dib[8] ? dib[8] : bits <= 8 ? 1 << bits : 0);
	uint32_t header[] = {offset + (dib[1] * bits + 31) / 32 * 4 * abs(dib[2]), 0, offset};
	char *file = malloc(header[0]);
	memcpy(file, "BM", 2);
	memcpy(file + 2, header, sizeof header);
	memcpy(file + 14, dib, header[0] - 14);
	jobject collection = read(env, self, JNI(NewDirectByteBuffer, file, header[0]), 0, 0, 0, 0);
	free(file);
	return collection;
}

static jobjectArray barcodes(JNIEnv *env, jobject self) {
	jobjectArray result = (jobjectArray)(intptr_t)JNI(GetLongField, self, handle(env, self));
	return JNI(GetObjectArrayElement, result, 0);
}

NATIVE(BarcodeCollection, jlong, getCount) {
	return JNI(GetArrayLength, barcodes(env, self));
}

NATIVE(BarcodeCollection, jobject, getItem, jint index) {
	return JNI(GetObjectArrayElement, barcodes(env, self), index);
}

/* No licence key or activation code is valid here. */
NATIVE(LicManager, void, Init) {}

NATIVE(LicManager, void, AddLicenseKey, jstring key) {}

NATIVE(LicManager, void, SetActivationCode, jstring code) {}

NATIVE(LicManager, jstring, ActivateLicenseOnline, jstring key) {
	int given = key && JNI(GetStringLength, key);
	return JNI(NewStringUTF, given ? "Activation refused: no licence server here" : "Activation refused: no key given");
}

NATIVE(LicManager, jstring, GetActivationLink, jstring key) {
	const char *chars = JNI(GetStringUTFChars, key, NULL);
	char link[1024];
	snprintf(link, sizeof link, "http://localhost/activate?key=%s", chars);
	JNI(ReleaseStringUTFChars, key, chars);
	return JNI(NewStringUTF, link);
}
