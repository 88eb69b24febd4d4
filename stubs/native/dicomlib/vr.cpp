/*
 * STAND-IN for the maker's native DICOM library (DICOMLibProxy), which is not
 * available: a small replacement over DCMTK. Not part of the product; see README.md,
 * "Stand-ins". Value representations (VRProxy), their binding to data objects, and the
 * modification lists.
 */
#include "DICOMLib.h"

#define DDO_EXCEPTION "com/torvodor/dicomproxy/DICOMProxyException"

DcmElement *elementByTag(Ddo *d, int g, int e);
DcmElement *elementByName(Ddo *d, const std::string &name);
DcmElement *elementByPrivate(Ddo *d, const std::string &creator, int offset, int group);

/* The element a bound VR stands for, or NULL. */
static DcmElement *boundElement(Vr *v)
{
    return (v->owner == NULL) ? NULL : elementByTag(v->owner, v->group, v->element);
}

/* The VR of a tag for a new element: the dictionary's, else LO for short text and UT for long. */
static DcmTag tagFor(Uint16 g, Uint16 e, const std::string &creator, size_t length)
{
    DcmEVR vr = DcmTag(g, e, creator.empty() ? NULL : creator.c_str()).getEVR();
    if (vr == EVR_UNKNOWN || vr == EVR_UN || vr == EVR_UNKNOWN2B)
        vr = (length <= 64) ? EVR_LO : EVR_UT;
    else if (vr == EVR_xs || vr == EVR_lt)
        vr = EVR_US;
    else if (vr == EVR_ox || vr == EVR_px)
        vr = EVR_OW;
    else if (vr == EVR_up)
        vr = EVR_UL;
    return DcmTag(g, e, DcmVR(vr));
}

static Vr *boundVr(Ddo *d, DcmElement *e, const std::string &creator)
{
    if (d == NULL || e == NULL)
        return NULL;
    Vr *v = new Vr();
    v->group = e->getTag().getGroup();
    v->element = e->getTag().getElement();
    v->isPrivate = !creator.empty();
    v->creator = creator;
    v->owner = d;
    d->vrs.push_back(v);
    return v;
}

/* Sets a value from a modification string: text as is, binary VRs from numbers separated by '\'. */
static OFCondition putModification(DcmItem *item, const DcmTag &tag, const std::string &value)
{
    DcmElement *e = NULL;
    OFCondition c = DcmItem::newDicomElementWithVR(e, tag);
    if (c.good() && e == NULL)
        c = EC_IllegalCall;
    if (c.good())
        c = e->putString(value.c_str());
    if (c.good())
        c = item->insert(e, OFTrue);
    if (c.bad())
        delete e;
    return c;
}

bool applyModifications(JNIEnv *env, DcmItem *item, jobjectArray mods, std::string &error)
{
    if (mods == NULL)
        return true;
    jclass cls = env->FindClass("com/torvodor/dicomproxy/DICOMAttributeModification");
    jmethodID creatorOf = env->GetMethodID(cls, "getPrivateCreatorID", "()Ljava/lang/String;");
    jmethodID groupOf = env->GetMethodID(cls, "getGroup", "()I");
    jmethodID elementOf = env->GetMethodID(cls, "getElement", "()I");
    jmethodID policyOf = env->GetMethodID(cls, "getModificationPolicy", "()I");
    jmethodID valueOf = env->GetMethodID(cls, "getNewValue", "()Ljava/lang/String;");
    for (jsize i = 0; i < env->GetArrayLength(mods); i++)
    {
        jobject m = env->GetObjectArrayElement(mods, i);
        if (m == NULL)
            continue;
        std::string creator = jstr(env, (jstring) env->CallObjectMethod(m, creatorOf));
        int group = env->CallIntMethod(m, groupOf), element = env->CallIntMethod(m, elementOf), policy = env->CallIntMethod(m, policyOf);
        jstring jvalue = (jstring) env->CallObjectMethod(m, valueOf);
        std::string value;
        if (jvalue != NULL)
        {
            const jchar *chars = env->GetStringChars(jvalue, NULL);
            for (jsize k = 0; k < env->GetStringLength(jvalue); k++)
                value += (char) (chars[k] < 256 ? chars[k] : '?');
            env->ReleaseStringChars(jvalue, chars);
        }
        DcmTagKey key = creator.empty() ? DcmTagKey((Uint16) group, (Uint16) element)
            : privateTag(item, creator, group, element & 0xFF, policy == 1);
        if (key == DCM_UndefinedTagKey)
            continue;
        bool present = item->tagExists(key);
        if (policy == 0)
        {
            if (present)
                item->findAndDeleteElement(key);
        }
        else if (policy == 1 || (policy == 2 && present))
        {
            OFCondition c = putModification(item, tagFor(key.getGroup(), key.getElement(), creator, value.size()), value);
            if (c.bad())
            {
                error = "Failed to modify (" + std::to_string(group) + "," + std::to_string(element) + "): " + c.text();
                return false;
            }
        }
        env->DeleteLocalRef(m);
    }
    return true;
}

static Vr *vrOf(JNIEnv *env, jobject self)
{
    jfieldID field = env->GetFieldID(env->FindClass("com/torvodor/dicomproxy/VRProxy"), "nativeHandle", "J");
    return handle<Vr>(env->GetLongField(self, field), K_VR);
}

static int endianOfVr(Vr *v)
{
    return v->owner ? v->owner->endian : v->endian;
}

static void setData(JNIEnv *env, Vr *v, const Uint8 *bytes, size_t length)
{
    std::vector<Uint8> data(bytes, bytes + length);
    if (v->owner != NULL)
    {
        DcmElement *e = boundElement(v);
        DcmTag tag = e ? DcmTag(e->getTag()) : tagFor(v->group, v->element, v->creator, length);
        if (!putRaw(dataset(v->owner), tag, data, endianOfVr(v)))
            throwException(env, DDO_EXCEPTION, "Failed to set the value");
    }
    else
        v->data.swap(data);
}

static void value(Vr *v, std::vector<Uint8> &out)
{
    DcmElement *e = boundElement(v);
    if (e != NULL)
        rawBytes(e, endianOfVr(v), out);
    else
        out = v->data;
}

extern "C" {

// ---------------------------------------------------------------- VRProxy

JNIEXPORT jlong JNICALL Java_com_torvodor_dicomproxy_VRProxy_nativeCreateInstance(JNIEnv *, jobject, jint endian)
{
    Vr *v = new Vr();
    v->endian = endian;
    return (jlong) v;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_VRProxy_nativeFreeInstance(JNIEnv *, jobject, jlong h)
{
    Vr *v = handle<Vr>(h, K_VR);
    if (v != NULL && v->owner == NULL)
    {
        v->kind = 0;
        delete v;
    }
    return 1;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_VRProxy_nativeGetEndian(JNIEnv *, jobject, jlong h)
{
    Vr *v = handle<Vr>(h, K_VR);
    return v ? endianOfVr(v) : 0;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_VRProxy_nativeSetGroup(JNIEnv *, jobject, jlong h, jint g)
{
    Vr *v = handle<Vr>(h, K_VR);
    if (v == NULL || v->owner != NULL)
        return 0;
    v->group = (Uint16) g;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_VRProxy_nativeSetElement(JNIEnv *, jobject, jlong h, jint e)
{
    Vr *v = handle<Vr>(h, K_VR);
    if (v == NULL || v->owner != NULL)
        return 0;
    v->element = (Uint16) e;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_VRProxy_nativeGetGroup(JNIEnv *, jobject, jlong h)
{
    Vr *v = handle<Vr>(h, K_VR);
    return v ? v->group : 0;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_VRProxy_nativeGetElement(JNIEnv *, jobject, jlong h)
{
    Vr *v = handle<Vr>(h, K_VR);
    return v ? v->element : 0;
}

JNIEXPORT jstring JNICALL Java_com_torvodor_dicomproxy_VRProxy_nativeGetTypeCode(JNIEnv *env, jobject, jlong h)
{
    Vr *v = handle<Vr>(h, K_VR);
    if (v == NULL || (v->group == 0 && v->element == 0))
        return NULL;
    DcmElement *e = boundElement(v);
    if (e != NULL)
        return env->NewStringUTF(DcmVR(e->getVR()).getValidVRName());
    DcmTag tag(v->group, v->element, v->creator.empty() ? NULL : v->creator.c_str());
    DcmEVR vr = tag.getEVR();
    return env->NewStringUTF((vr == EVR_UNKNOWN || vr == EVR_UNKNOWN2B) ? "UN" : DcmVR(vr).getValidVRName());
}

JNIEXPORT void JNICALL Java_com_torvodor_dicomproxy_VRProxy_nativeSetData(JNIEnv *env, jobject self, jbyteArray data, jint offset, jint length)
{
    Vr *v = vrOf(env, self);
    if (v == NULL || data == NULL)
    {
        throwException(env, DDO_EXCEPTION, "Invalid VR");
        return;
    }
    jsize size = env->GetArrayLength(data);
    if (offset < 0)
        offset = 0;
    if (offset > size)
        offset = size;
    if (length < 0 || offset + length > size)
        length = size - offset;
    std::vector<Uint8> bytes(length);
    if (length > 0)
        env->GetByteArrayRegion(data, offset, length, (jbyte *) &bytes[0]);
    setData(env, v, bytes.empty() ? NULL : &bytes[0], bytes.size());
}

JNIEXPORT void JNICALL Java_com_torvodor_dicomproxy_VRProxy_nativeDirectSetData(JNIEnv *env, jobject self, jobject buffer, jint offset, jint length)
{
    Vr *v = vrOf(env, self);
    Uint8 *address = (Uint8 *) env->GetDirectBufferAddress(buffer);
    if (v == NULL || address == NULL || offset < 0 || length < 0 || offset + length > env->GetDirectBufferCapacity(buffer))
    {
        throwException(env, DDO_EXCEPTION, "Invalid VR or buffer");
        return;
    }
    setData(env, v, address + offset, (size_t) length);
}

JNIEXPORT jbyteArray JNICALL Java_com_torvodor_dicomproxy_VRProxy_nativeGetData(JNIEnv *env, jobject self)
{
    Vr *v = vrOf(env, self);
    if (v == NULL)
        return NULL;
    std::vector<Uint8> bytes;
    value(v, bytes);
    if (bytes.empty() && boundElement(v) == NULL && v->data.empty())
        return NULL;
    jbyteArray a = env->NewByteArray((jsize) bytes.size());
    if (!bytes.empty())
        env->SetByteArrayRegion(a, 0, (jsize) bytes.size(), (const jbyte *) &bytes[0]);
    return a;
}

JNIEXPORT jobject JNICALL Java_com_torvodor_dicomproxy_VRProxy_nativeGetDirectByteBuffer(JNIEnv *env, jobject self)
{
    Vr *v = vrOf(env, self);
    if (v == NULL)
        return NULL;
    std::vector<Uint8> bytes;
    value(v, bytes);
    v->data.swap(bytes);
    return env->NewDirectByteBuffer(v->data.empty() ? NULL : &v->data[0], (jlong) v->data.size());
}

JNIEXPORT jstring JNICALL Java_com_torvodor_dicomproxy_VRProxy_nativeGetPrintableString(JNIEnv *env, jobject, jlong h)
{
    Vr *v = handle<Vr>(h, K_VR);
    if (v == NULL)
        return NULL;
    DcmElement *e = boundElement(v);
    OFString text;
    if (e != NULL)
        e->getOFStringArray(text, OFTrue);
    else
        text = std::string(v->data.begin(), v->data.end()).c_str();
    return textToJava(env, v->owner ? dataset(v->owner) : NULL, text);
}

JNIEXPORT jstring JNICALL Java_com_torvodor_dicomproxy_VRProxy_nativeGetVRType(JNIEnv *env, jclass, jint g, jint e)
{
    DcmTag tag((Uint16) g, (Uint16) e);
    switch (tag.getEVR())
    {
        case EVR_xs: return env->NewStringUTF("US_or_SS");
        case EVR_ox: case EVR_px: return env->NewStringUTF("OB_or_OW");
        case EVR_lt: return env->NewStringUTF("US_or_SS_or_OW");
        case EVR_up: return env->NewStringUTF("UL");
        case EVR_na: case EVR_UNKNOWN: case EVR_UNKNOWN2B: return NULL;
        default: break;
    }
    const DcmDataDictionary &dict = dcmDataDict.rdlock();
    bool known = dict.findEntry(tag, NULL) != NULL;
    dcmDataDict.rdunlock();
    return known ? env->NewStringUTF(DcmVR(tag.getEVR()).getValidVRName()) : NULL;
}

// ---------------------------------------------------------------- ReadWritableDICOMDataObjectProxy

JNIEXPORT void JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeApplyModifications(JNIEnv *env, jobject, jlong h, jobjectArray mods)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    std::string error = "Invalid data object";
    if (d == NULL || !applyModifications(env, dataset(d), mods, error))
        throwException(env, DDO_EXCEPTION, error);
}

static void replace(JNIEnv *env, jlong h, jlong vr, const std::string &creator)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    Vr *v = handle<Vr>(vr, K_VR);
    if (d == NULL || v == NULL || (v->group == 0 && v->element == 0))
    {
        throwException(env, DDO_EXCEPTION, "Invalid data object or VR tag");
        return;
    }
    DcmTagKey key(v->group, v->element);
    if (!creator.empty())
    {
        key = privateTag(dataset(d), creator, v->group, v->element & 0xFF, true);
        if (key == DCM_UndefinedTagKey)
        {
            throwException(env, DDO_EXCEPTION, "No free private block for " + creator);
            return;
        }
    }
    if (!putRaw(dataset(d), tagFor(key.getGroup(), key.getElement(), creator, v->data.size()), v->data, v->endian))
    {
        throwException(env, DDO_EXCEPTION, "Failed to replace the VR");
        return;
    }
    /* the data object adopts the VR and binds it to the element */
    v->group = key.getGroup();
    v->element = key.getElement();
    v->creator = creator;
    if (v->owner == NULL)
        d->vrs.push_back(v);
    v->owner = d;
}

JNIEXPORT void JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeReplaceVR(JNIEnv *env, jobject, jlong h, jlong vr)
{
    replace(env, h, vr, "");
}

JNIEXPORT void JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeReplacePrivateVR(JNIEnv *env, jobject, jlong h, jlong vr, jstring creator)
{
    replace(env, h, vr, jstr(env, creator));
}

static void removeVr(JNIEnv *env, jlong h, jlong vr, const std::string &creator)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    Vr *v = handle<Vr>(vr, K_VR);
    if (d == NULL || v == NULL)
    {
        throwException(env, DDO_EXCEPTION, "Invalid data object or VR");
        return;
    }
    DcmTagKey key(v->group, v->element);
    if (!creator.empty() && v->owner == NULL)
        key = privateTag(dataset(d), creator, v->group, v->element & 0xFF, false);
    if (key != DCM_UndefinedTagKey)
        dataset(d)->findAndDeleteElement(key);
    if (v->owner == d)
    {
        /* unbound, kept alive by the data object until it is freed */
        std::vector<Uint8> none;
        v->data.swap(none);
    }
}

JNIEXPORT void JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeRemoveVR(JNIEnv *env, jobject, jlong h, jlong vr)
{
    removeVr(env, h, vr, "");
}

JNIEXPORT void JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeRemovePrivateVR(JNIEnv *env, jobject, jlong h, jlong vr, jstring creator)
{
    removeVr(env, h, vr, jstr(env, creator));
}

JNIEXPORT jlong JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeGetVR(JNIEnv *, jobject, jlong h, jint g, jint e)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    return (jlong) boundVr(d, elementByTag(d, g, e), "");
}

JNIEXPORT jlong JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeGetVRByAttributeName(JNIEnv *env, jobject, jlong h, jstring name)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    return (jlong) boundVr(d, elementByName(d, jstr(env, name)), "");
}

JNIEXPORT jlong JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeGetPrivateVR(JNIEnv *env, jobject, jlong h, jstring creator, jint element)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    std::string c = jstr(env, creator);
    return (jlong) boundVr(d, elementByPrivate(d, c, element, -1), c);
}

JNIEXPORT jlong JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeGetPrivateVREx(JNIEnv *env, jobject, jlong h, jstring creator, jint element, jint group)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    std::string c = jstr(env, creator);
    return (jlong) boundVr(d, elementByPrivate(d, c, element, group), c);
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeGetVRGroup(JNIEnv *, jobject, jlong vr)
{
    Vr *v = handle<Vr>(vr, K_VR);
    return v ? v->group : 0;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeRemoveGroup(JNIEnv *, jobject, jlong h, jint group)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    if (d == NULL)
        return 0;
    DcmItem *item = (group == 2) ? (DcmItem *) d->ff.getMetaInfo() : (DcmItem *) dataset(d);
    for (long i = (long) item->card() - 1; i >= 0; i--)
        if (item->getElement((unsigned long) i)->getTag().getGroup() == group)
            delete item->remove((unsigned long) i);
    return 1;
}

} // extern "C"
