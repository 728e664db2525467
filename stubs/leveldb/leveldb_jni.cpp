// Stand-in for the native "leveldb" library that com.cydazo.leveldblib.Db and Iterator load:
// a small JNI layer written for this project that hands every call on to Debian's libleveldb
// (package libleveldb-dev). Worlds it writes are plain LevelDB databases.
#include <jni.h>
#include <leveldb/db.h>
#include <string>

static std::string bytes(JNIEnv *env, jbyteArray array, jint length) {
    std::string s(length, '\0');
    env->GetByteArrayRegion(array, 0, length, reinterpret_cast<jbyte *>(&s[0]));
    return s;
}

static jbyteArray toArray(JNIEnv *env, const leveldb::Slice &slice) {
    jbyteArray array = env->NewByteArray(slice.size());
    env->SetByteArrayRegion(array, 0, slice.size(), reinterpret_cast<const jbyte *>(slice.data()));
    return array;
}

static leveldb::DB *db(jlong ptr) { return reinterpret_cast<leveldb::DB *>(ptr); }
static leveldb::Iterator *it(jlong ptr) { return reinterpret_cast<leveldb::Iterator *>(ptr); }

extern "C" {

// Opens or creates the database at path; 0 when it can't (e.g. another handle holds its lock).
JNIEXPORT jlong JNICALL Java_com_cydazo_leveldblib_Db_createDb(JNIEnv *env, jobject, jstring path) {
    const char *chars = env->GetStringUTFChars(path, nullptr);
    leveldb::Options options;
    options.create_if_missing = true;
    leveldb::DB *handle = nullptr;
    leveldb::Status status = leveldb::DB::Open(options, chars, &handle);
    env->ReleaseStringUTFChars(path, chars);
    return status.ok() ? reinterpret_cast<jlong>(handle) : 0;
}

JNIEXPORT void JNICALL Java_com_cydazo_leveldblib_Db_destroyDb(JNIEnv *, jobject, jlong ptr) {
    delete db(ptr);
}

JNIEXPORT void JNICALL Java_com_cydazo_leveldblib_Db_put(JNIEnv *env, jobject, jlong ptr, jbyteArray key,
        jint keyLength, jbyteArray value, jint valueLength) {
    db(ptr)->Put(leveldb::WriteOptions(), bytes(env, key, keyLength), bytes(env, value, valueLength));
}

// A missing key gives an empty array, not null.
JNIEXPORT jbyteArray JNICALL Java_com_cydazo_leveldblib_Db_get(JNIEnv *env, jobject, jlong ptr, jbyteArray key,
        jint keyLength) {
    std::string value;
    db(ptr)->Get(leveldb::ReadOptions(), bytes(env, key, keyLength), &value);
    return toArray(env, value);
}

JNIEXPORT void JNICALL Java_com_cydazo_leveldblib_Db_delete(JNIEnv *env, jobject, jlong ptr, jbyteArray key,
        jint keyLength) {
    db(ptr)->Delete(leveldb::WriteOptions(), bytes(env, key, keyLength));
}

JNIEXPORT jlong JNICALL Java_com_cydazo_leveldblib_Db_newIterator(JNIEnv *, jobject, jlong ptr) {
    return reinterpret_cast<jlong>(db(ptr)->NewIterator(leveldb::ReadOptions()));
}

JNIEXPORT void JNICALL Java_com_cydazo_leveldblib_Iterator_destroyIt(JNIEnv *, jobject, jlong ptr) {
    delete it(ptr);
}

JNIEXPORT void JNICALL Java_com_cydazo_leveldblib_Iterator_next(JNIEnv *, jobject, jlong ptr) {
    it(ptr)->Next();
}

JNIEXPORT void JNICALL Java_com_cydazo_leveldblib_Iterator_prev(JNIEnv *, jobject, jlong ptr) {
    it(ptr)->Prev();
}

JNIEXPORT void JNICALL Java_com_cydazo_leveldblib_Iterator_seekToFirst(JNIEnv *, jobject, jlong ptr) {
    it(ptr)->SeekToFirst();
}

JNIEXPORT void JNICALL Java_com_cydazo_leveldblib_Iterator_seekToLast(JNIEnv *, jobject, jlong ptr) {
    it(ptr)->SeekToLast();
}

JNIEXPORT jboolean JNICALL Java_com_cydazo_leveldblib_Iterator_valid(JNIEnv *, jobject, jlong ptr) {
    return it(ptr)->Valid();
}

JNIEXPORT jbyteArray JNICALL Java_com_cydazo_leveldblib_Iterator_value(JNIEnv *env, jobject, jlong ptr) {
    return toArray(env, it(ptr)->value());
}

JNIEXPORT jbyteArray JNICALL Java_com_cydazo_leveldblib_Iterator_key(JNIEnv *env, jobject, jlong ptr) {
    return toArray(env, it(ptr)->key());
}

}
