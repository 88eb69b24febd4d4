/*
 * STAND-IN for the maker's native MergeDP library (the password protection of
 * com.torvodor.util.mergedp.DPLib), which is not available. Its ciphertexts are
 * not compatible with the original's. Not part of the product; see README.md.
 *
 * encrypt: AES-256-GCM (OpenSSL libcrypto) with a random 12-byte IV and a key kept for
 * this installation in $TORVODOR_ROOT/config/MergeDP.key (32 random bytes, made on first
 * use); the result is Base64 of IV || tag || ciphertext. decrypt returns null for text
 * that encrypt did not produce with this key.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include <openssl/evp.h>
#include <openssl/rand.h>

#define KEY_LENGTH 32
#define IV_LENGTH 12
#define TAG_LENGTH 16

/* Reads the installation's key, making it when there is none. Returns 1 on success. */
static int installation_key(unsigned char *key)
{
    const char *root = getenv("TORVODOR_ROOT");
    char path[4096];
    if (root == NULL)
        return 0;
    snprintf(path, sizeof(path), "%s/config", root);
    mkdir(path, 0700);
    snprintf(path, sizeof(path), "%s/config/MergeDP.key", root);

    int fd = open(path, O_RDONLY);
    if (fd < 0 && errno == ENOENT)
    {
        unsigned char fresh[KEY_LENGTH];
        int out = open(path, O_WRONLY | O_CREAT | O_EXCL, 0600);
        if (out >= 0)
        {
            int written = RAND_bytes(fresh, KEY_LENGTH) == 1 && write(out, fresh, KEY_LENGTH) == KEY_LENGTH;
            close(out);
            if (!written)
            {
                unlink(path);
                return 0;
            }
        }
        fd = open(path, O_RDONLY);
    }
    if (fd < 0)
        return 0;
    int ok = read(fd, key, KEY_LENGTH) == KEY_LENGTH;
    close(fd);
    return ok;
}

/* The UTF-8 bytes of a Java string, through String.getBytes("UTF-8"). */
static jbyteArray utf8_bytes(JNIEnv *env, jstring text)
{
    jclass string_class = (*env)->GetObjectClass(env, text);
    jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, text, get_bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* new String(bytes, "UTF-8") */
static jstring utf8_string(JNIEnv *env, const unsigned char *bytes, int length)
{
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID constructor = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    jbyteArray array = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) bytes);
    return (jstring) (*env)->NewObject(env, string_class, constructor, array, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jstring JNICALL Java_com_torvodor_util_mergedp_DPLib_encrypt(JNIEnv *env, jclass clazz, jstring text)
{
    unsigned char key[KEY_LENGTH];
    if (text == NULL || !installation_key(key))
        return NULL;
    jbyteArray plain_array = utf8_bytes(env, text);
    if (plain_array == NULL)
        return NULL;
    int plain_length = (*env)->GetArrayLength(env, plain_array);
    unsigned char *buffer = malloc(IV_LENGTH + TAG_LENGTH + plain_length + 16);
    char *encoded = malloc(4 * ((IV_LENGTH + TAG_LENGTH + plain_length + 2) / 3) + 1);
    jbyte *plain = (*env)->GetByteArrayElements(env, plain_array, NULL);
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    jstring result = NULL;
    int length = 0, final_length = 0;

    if (buffer && encoded && ctx && RAND_bytes(buffer, IV_LENGTH) == 1
        && EVP_EncryptInit_ex(ctx, EVP_aes_256_gcm(), NULL, NULL, NULL) == 1
        && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_IVLEN, IV_LENGTH, NULL) == 1
        && EVP_EncryptInit_ex(ctx, NULL, NULL, key, buffer) == 1
        && EVP_EncryptUpdate(ctx, buffer + IV_LENGTH + TAG_LENGTH, &length, (unsigned char *) plain, plain_length) == 1
        && EVP_EncryptFinal_ex(ctx, buffer + IV_LENGTH + TAG_LENGTH + length, &final_length) == 1
        && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_GET_TAG, TAG_LENGTH, buffer + IV_LENGTH) == 1)
    {
        EVP_EncodeBlock((unsigned char *) encoded, buffer, IV_LENGTH + TAG_LENGTH + length + final_length);
        result = (*env)->NewStringUTF(env, encoded);
    }
    EVP_CIPHER_CTX_free(ctx);
    (*env)->ReleaseByteArrayElements(env, plain_array, plain, JNI_ABORT);
    free(buffer);
    free(encoded);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_torvodor_util_mergedp_DPLib_decrypt(JNIEnv *env, jclass clazz, jstring cipher_text)
{
    unsigned char key[KEY_LENGTH];
    if (cipher_text == NULL || !installation_key(key))
        return NULL;
    const char *encoded = (*env)->GetStringUTFChars(env, cipher_text, NULL);
    int encoded_length = strlen(encoded);
    unsigned char *decoded = malloc(encoded_length + 1);
    unsigned char *plain = malloc(encoded_length + 1);
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    jstring result = NULL;
    int length = 0, final_length = 0;

    int decoded_length = (encoded_length % 4 == 0 && decoded) ? EVP_DecodeBlock(decoded, (const unsigned char *) encoded, encoded_length) : -1;
    if (decoded_length > 0)
    {
        /* EVP_DecodeBlock counts the bytes of the '=' padding too */
        if (encoded_length > 0 && encoded[encoded_length - 1] == '=')
            decoded_length--;
        if (encoded_length > 1 && encoded[encoded_length - 2] == '=')
            decoded_length--;
    }
    int cipher_length = decoded_length - IV_LENGTH - TAG_LENGTH;
    if (cipher_length >= 0 && plain && ctx
        && EVP_DecryptInit_ex(ctx, EVP_aes_256_gcm(), NULL, NULL, NULL) == 1
        && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_IVLEN, IV_LENGTH, NULL) == 1
        && EVP_DecryptInit_ex(ctx, NULL, NULL, key, decoded) == 1
        && EVP_DecryptUpdate(ctx, plain, &length, decoded + IV_LENGTH + TAG_LENGTH, cipher_length) == 1
        && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_TAG, TAG_LENGTH, decoded + IV_LENGTH) == 1
        && EVP_DecryptFinal_ex(ctx, plain + length, &final_length) == 1)
    {
        result = utf8_string(env, plain, length + final_length);
    }
    EVP_CIPHER_CTX_free(ctx);
    (*env)->ReleaseStringUTFChars(env, cipher_text, encoded);
    free(decoded);
    free(plain);
    return result;
}
