/*
 * STAND-IN for the maker's native DICOM library (DICOMLib, DICOMLibProxy, TORVODOREnv),
 * which is not available: a small replacement over DCMTK. Not part of the product;
 * see README.md, "Stand-ins". Data objects: create, load, save, query, sequences,
 * the header reader, the editor, file construction, UIDs and the environment.
 */
#include "DICOMLib.h"

#include <pthread.h>
#include <stdlib.h>
#include <sys/stat.h>
#include <unistd.h>

#include "dcmtk/dcmdata/dcistrmb.h"
#include "dcmtk/dcmdata/dcostrmb.h"
#include "dcmtk/dcmdata/dcpixel.h"
#include "dcmtk/dcmdata/dcpixseq.h"
#include "dcmtk/dcmdata/dcpxitem.h"
#include "dcmtk/dcmdata/dcrledrg.h"
#include "dcmtk/dcmjpeg/djdecode.h"
#include "dcmtk/dcmjpls/djdecode.h"
#include "dcmtk/oflog/oflog.h"

#define DDO_EXCEPTION "com/torvodor/dicomproxy/DICOMProxyException"

// ---------------------------------------------------------------- helpers

static pthread_once_t dcmtkOnce = PTHREAD_ONCE_INIT;

static void initDcmtkOnce()
{
    OFLog::configure(OFLogger::ERROR_LOG_LEVEL);
    DJDecoderRegistration::registerCodecs(EDC_photometricInterpretation, EUC_never);
    DcmRLEDecoderRegistration::registerCodecs();
    DJLSDecoderRegistration::registerCodecs();
}

void initDcmtk()
{
    pthread_once(&dcmtkOnce, initDcmtkOnce);
}

std::string jstr(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return std::string();
    const char *c = env->GetStringUTFChars(s, NULL);
    std::string r(c ? c : "");
    if (c)
        env->ReleaseStringUTFChars(s, c);
    return r;
}

void throwException(JNIEnv *env, const char *cls, const std::string &message)
{
    if (env->ExceptionCheck())
        return;
    jclass c = env->FindClass(cls);
    if (c != NULL)
        env->ThrowNew(c, message.c_str());
}

DcmDataset *dataset(Ddo *d)
{
    return d->ff.getDataset();
}

int endianOf(E_TransferSyntax xfer)
{
    if (xfer == EXS_Unknown)
        return 1;
    return DcmXfer(xfer).isBigEndian() ? 2 : 1;
}

E_TransferSyntax xferOfName(const std::string &name, bool &datasetOnly)
{
    datasetOnly = false;
    if (name == "DICOM_CHAPTER_10_IMPLICIT")
        return EXS_LittleEndianImplicit;
    if (name == "DICOM_CHAPTER_10_EXPLICIT_LITTLE_ENDIAN")
        return EXS_LittleEndianExplicit;
    if (name == "DICOM_CHAPTER_10_EXPLICIT_BIG_ENDIAN")
        return EXS_BigEndianExplicit;
    if (name == "ACRNEMA_VR_DUMP")
    {
        datasetOnly = true;
        return EXS_LittleEndianImplicit;
    }
    return DcmXfer(name.c_str()).getXfer();
}

/* Text to Java: ISO-8859-1, or UTF-8 when the set is ISO_IR 192. */
jstring textToJava(JNIEnv *env, DcmItem *item, const OFString &text)
{
    OFString charset;
    if (item != NULL && item->findAndGetOFStringArray(DCM_SpecificCharacterSet, charset).good() && charset.find("ISO_IR 192") != OFString_npos)
        return env->NewStringUTF(text.c_str());
    std::vector<jchar> chars(text.length());
    for (size_t i = 0; i < text.length(); i++)
        chars[i] = (unsigned char) text[i];
    return env->NewString(chars.empty() ? NULL : &chars[0], (jsize) chars.size());
}

/* Raw value bytes of an element in the given endian (1 little, else big). */
void rawBytes(DcmElement *e, int endian, std::vector<Uint8> &out)
{
    out.clear();
    Uint32 length = e->getLength();
    if (length == 0 || e->getVR() == EVR_SQ)
        return;
    out.resize(length);
    if (e->getPartialValue(&out[0], 0, length, NULL, endian == 1 ? EBO_LittleEndian : EBO_BigEndian).bad())
        out.clear();
}

static void swapToLocal(std::vector<Uint8> &bytes, size_t width, int endian)
{
    E_ByteOrder from = (endian == 1) ? EBO_LittleEndian : EBO_BigEndian;
    if (width > 1 && from != gLocalByteOrder && !bytes.empty())
        swapBytes(&bytes[0], (Uint32) bytes.size(), (Uint32) width);
}

/* Puts raw bytes (in the given endian) as the value of tag, converting by the VR's width. */
bool putRaw(DcmItem *item, const DcmTag &tag, const std::vector<Uint8> &data, int endian)
{
    DcmElement *e = NULL;
    if (!DcmItem::newDicomElementWithVR(e, tag).good() || e == NULL)
        return false;
    std::vector<Uint8> v(data);
    OFCondition c = EC_Normal;
    unsigned long n = v.size();
    switch (tag.getEVR())
    {
        case EVR_US: case EVR_SS: case EVR_OW: case EVR_AT: case EVR_xs: case EVR_ox:
            n -= n % 2; swapToLocal(v, 2, endian);
            c = n ? e->putUint16Array((Uint16 *) &v[0], n / 2) : e->putUint16Array(NULL, 0);
            break;
        case EVR_UL: case EVR_SL: case EVR_FL: case EVR_OL: case EVR_OF:
            n -= n % 4; swapToLocal(v, 4, endian);
            c = (tag.getEVR() == EVR_FL || tag.getEVR() == EVR_OF) ? (n ? e->putFloat32Array((Float32 *) &v[0], n / 4) : e->putFloat32Array(NULL, 0))
                : (tag.getEVR() == EVR_SL ? (n ? e->putSint32Array((Sint32 *) &v[0], n / 4) : e->putSint32Array(NULL, 0))
                : (n ? e->putUint32Array((Uint32 *) &v[0], n / 4) : e->putUint32Array(NULL, 0)));
            break;
        case EVR_FD: case EVR_OD:
            n -= n % 8; swapToLocal(v, 8, endian);
            c = n ? e->putFloat64Array((Float64 *) &v[0], n / 8) : e->putFloat64Array(NULL, 0);
            break;
        case EVR_OB: case EVR_UN:
            c = e->putUint8Array(v.empty() ? NULL : &v[0], (unsigned long) v.size());
            break;
        default:
            c = e->putString(v.empty() ? "" : std::string((const char *) &v[0], v.size()).c_str(), (Uint32) v.size());
            break;
    }
    if (c.good())
        c = item->insert(e, OFTrue);
    if (c.bad())
    {
        delete e;
        return false;
    }
    return true;
}

/* The creator block of a private creator in an item: any odd group (group < 0) or the given one. */
bool findPrivate(DcmItem *item, const std::string &creator, int group, Uint16 &g, Uint16 &block)
{
    for (unsigned long i = 0; i < item->card(); i++)
    {
        DcmElement *e = item->getElement(i);
        DcmTagKey k = e->getTag();
        if ((k.getGroup() & 1) && k.getElement() >= 0x10 && k.getElement() <= 0xFF && (group < 0 || k.getGroup() == group))
        {
            OFString value;
            if (e->getOFStringArray(value, OFTrue).good() && std::string(value.c_str()) == creator)
            {
                g = k.getGroup();
                block = k.getElement();
                return true;
            }
        }
    }
    return false;
}

/* (group, block<<8 | offset) of a private element; reserves a block when create is set. */
DcmTagKey privateTag(DcmItem *item, const std::string &creator, int group, int offset, bool create)
{
    Uint16 g = 0, block = 0;
    if (findPrivate(item, creator, group, g, block))
        return DcmTagKey(g, (Uint16) ((block << 8) | (offset & 0xFF)));
    if (!create || group < 0)
        return DCM_UndefinedTagKey;
    for (block = 0x10; block <= 0xFF; block++)
        if (!item->tagExists(DcmTagKey((Uint16) group, block)))
        {
            item->putAndInsertString(DcmTag((Uint16) group, block, EVR_LO), creator.c_str());
            return DcmTagKey((Uint16) group, (Uint16) ((block << 8) | (offset & 0xFF)));
        }
    return DCM_UndefinedTagKey;
}

static DcmTagKey tagOfName(const std::string &name)
{
    DcmTagKey key = DCM_UndefinedTagKey;
    const DcmDataDictionary &dict = dcmDataDict.rdlock();
    const DcmDictEntry *entry = name.empty() ? NULL : dict.findEntry(name.c_str());
    if (entry != NULL)
        key = entry->getKey();
    dcmDataDict.rdunlock();
    return key;
}

/* The offset of a private element named in the dictionary under its creator. */
static int privateOffsetOfName(const std::string &creator, const std::string &name)
{
    int offset = -1;
    DcmDataDictionary &dict = const_cast<DcmDataDictionary &>(dcmDataDict.rdlock());
    for (DcmHashDictIterator it = dict.normalBegin(); offset < 0 && it != dict.normalEnd(); ++it)
        if ((*it)->getPrivateCreator() != NULL && creator == (*it)->getPrivateCreator() && name == (*it)->getTagName())
            offset = (*it)->getElement() & 0xFF;
    dcmDataDict.rdunlock();
    return offset;
}

bool readFile(const std::string &path, std::vector<Uint8> &out)
{
    FILE *f = fopen(path.c_str(), "rb");
    if (f == NULL)
        return false;
    out.clear();
    Uint8 block[65536];
    size_t n;
    while ((n = fread(block, 1, sizeof(block), f)) > 0)
        out.insert(out.end(), block, block + n);
    fclose(f);
    return true;
}

/* Reads a whole DICOM file held in memory. */
OFCondition readDicom(const std::vector<Uint8> &data, DcmFileFormat &ff)
{
    DcmInputBufferStream stream;
    stream.setBuffer(data.empty() ? "" : (const void *) &data[0], (offile_off_t) data.size());
    stream.setEos();
    ff.clear();
    ff.transferInit();
    OFCondition c = ff.read(stream);
    ff.transferEnd();
    return c;
}

// ---------------------------------------------------------------- TORVODOREnv

extern "C" {

JNIEXPORT jstring JNICALL Java_com_torvodor_util_TORVODOREnv_getEnv(JNIEnv *env, jclass, jstring name)
{
    const char *v = getenv(jstr(env, name).c_str());
    return v ? env->NewStringUTF(v) : NULL;
}

JNIEXPORT jint JNICALL Java_com_torvodor_util_TORVODOREnv_putEnv(JNIEnv *env, jclass, jstring s)
{
    return putenv(strdup(jstr(env, s).c_str()));
}

// ---------------------------------------------------------------- DICOMLibProxy

static int fileExists(JNIEnv *env, jstring path)
{
    std::string p = jstr(env, path);
    return (!p.empty() && access(p.c_str(), R_OK) == 0) ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_DICOMLibProxy_nativeSetDefaultDataDictionary(JNIEnv *env, jclass, jstring path)
{
    return fileExists(env, path);
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_DICOMLibProxy_nativeSetDefaultUIDDictionary(JNIEnv *env, jclass, jstring path)
{
    return fileExists(env, path);
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_DICOMLibProxy_nativeSetDefaultPrivateDictionary(JNIEnv *env, jclass, jstring path)
{
    if (!fileExists(env, path))
        return 0;
    /* a private dictionary in DCMTK's .dic syntax is loaded; any other format keeps DCMTK's */
    DcmDataDictionary &dict = dcmDataDict.wrlock();
    dict.loadDictionary(jstr(env, path).c_str(), OFFalse);
    dcmDataDict.wrunlock();
    return 1;
}

static int maxPduLength = 16384;
} // extern "C"

int defaultMaxPduLength()
{
    return maxPduLength;
}

extern "C" {

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_DICOMLibProxy_nativeSetDefaultMaxPDUSendLength(JNIEnv *, jclass, jint n)
{
    maxPduLength = n;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_DICOMLibProxy_nativeSetDefaultFileLockWaitTime(JNIEnv *, jclass, jint)
{
    return 1;
}

JNIEXPORT jstring JNICALL Java_com_torvodor_dicomproxy_DICOMLibProxy_nativeGetTagName(JNIEnv *env, jclass, jint tag)
{
    std::string name;
    const DcmDataDictionary &dict = dcmDataDict.rdlock();
    const DcmDictEntry *entry = dict.findEntry(DcmTagKey((Uint16) ((unsigned) tag >> 16), (Uint16) (tag & 0xFFFF)), NULL);
    if (entry != NULL)
        name = entry->getTagName();
    dcmDataDict.rdunlock();
    return name.empty() ? NULL : env->NewStringUTF(name.c_str());
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_DICOMLibProxy_nativeGetTagByName(JNIEnv *env, jclass, jstring name)
{
    DcmTagKey key = tagOfName(jstr(env, name));
    return (key == DCM_UndefinedTagKey) ? 0 : (jint) (((Uint32) key.getGroup() << 16) | key.getElement());
}

// ---------------------------------------------------------------- lifecycle

JNIEXPORT jlong JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeCreateInstance(JNIEnv *, jobject, jint endian)
{
    initDcmtk();
    Ddo *d = new Ddo();
    d->endian = endian;
    return (jlong) d;
}

JNIEXPORT jlong JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeCopyInstance(JNIEnv *env, jobject, jlong h)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    if (d == NULL)
    {
        throwException(env, DDO_EXCEPTION, "Invalid data object");
        return 0;
    }
    Ddo *c = new Ddo();
    c->ff = d->ff;
    c->endian = d->endian;
    c->includeGroup2 = d->includeGroup2;
    c->inputXfer = d->inputXfer;
    return (jlong) c;
}

JNIEXPORT jlong JNICALL Java_com_torvodor_dicomproxy_DICOMClusterProxy_nativeCreateInstance(JNIEnv *, jobject, jint)
{
    int *c = new int(K_CLUSTER);
    return (jlong) c;
}

static void releaseStreams(JNIEnv *env, jlongArray streams)
{
    if (streams == NULL || env->GetArrayLength(streams) < 1)
        return;
    jlong s = 0;
    env->GetLongArrayRegion(streams, 0, 1, &s);
    Streams *p = handle<Streams>(s, K_STREAMS);
    if (p != NULL)
    {
        p->kind = 0;
        delete p;
        jlong zero = 0;
        env->SetLongArrayRegion(streams, 0, 1, &zero);
    }
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_DICOMObjectProxy_nativeFreeInstance(JNIEnv *env, jobject, jlong h, jlongArray streams)
{
    releaseStreams(env, streams);
    if (Ddo *d = handle<Ddo>(h, K_DDO))
    {
        for (Vr *v : d->vrs)
        {
            v->kind = 0;
            delete v;
        }
        d->kind = 0;
        delete d;
    }
    else if (int *c = handle<int>(h, K_CLUSTER))
    {
        *c = 0;
        delete c;
    }
    return 1;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_DICOMObjectProxy_nativeGetEndian(JNIEnv *, jobject, jlong h)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    return d ? d->endian : 0;
}

// ---------------------------------------------------------------- load and save

static long countElements(Ddo *d)
{
    long n = (long) dataset(d)->card();
    if (d->includeGroup2)
        n += (long) d->ff.getMetaInfo()->card();
    return n;
}

JNIEXPORT jlong JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeLoadFromFile(JNIEnv *env, jobject, jlong h, jstring fname,
    jint stopGroup, jint stopElement, jboolean ignoreUnknownPrivateTags, jlong, jboolean includeGroup2)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    if (d == NULL)
        return 0;
    initDcmtk();
    DcmTagKey stop = (stopGroup == 0 && stopElement == 0) ? DCM_UndefinedTagKey : DcmTagKey((Uint16) stopGroup, (Uint16) stopElement);
    d->ff.clear();
    if (d->ff.loadFileUntilTag(jstr(env, fname).c_str(), EXS_Unknown, EGL_noChange, DCM_MaxReadLength, ERM_autoDetect, stop).bad())
        return 0;
    if (stop != DCM_UndefinedTagKey)
    {
        DcmDataset *ds = dataset(d);
        for (long i = (long) ds->card() - 1; i >= 0; i--)
            if (ds->getElement((unsigned long) i)->getTag() >= stop)
                delete ds->remove((unsigned long) i);
    }
    if (ignoreUnknownPrivateTags)
    {
        DcmDataset *ds = dataset(d);
        for (long i = (long) ds->card() - 1; i >= 0; i--)
        {
            DcmTag t = ds->getElement((unsigned long) i)->getTag();
            if ((t.getGroup() & 1) && t.getElement() >= 0x1000 && t.getEVR() == EVR_UN)
                delete ds->remove((unsigned long) i);
        }
    }
    d->inputXfer = dataset(d)->getOriginalXfer();
    d->endian = endianOf(d->inputXfer);
    d->includeGroup2 = includeGroup2;
    return countElements(d);
}

/* Saves a data object; the meta header is updated with the syntax and the AE title. */
static bool saveDdo(Ddo *d, const std::string &path, E_TransferSyntax xfer, bool datasetOnly, const std::string &aet)
{
    DcmDataset *ds = dataset(d);
    if (xfer != EXS_Unknown && ds->chooseRepresentation(xfer, NULL).bad())
        return false;
    if (datasetOnly)
        return ds->saveFile(path.c_str(), xfer).good();
    if (!aet.empty())
        d->ff.getMetaInfo()->putAndInsertString(DCM_SourceApplicationEntityTitle, aet.c_str());
    return d->ff.saveFile(path.c_str(), xfer, EET_ExplicitLength, EGL_recalcGL, EPD_noChange, 0, 0, EWM_updateMeta).good();
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeSaveToFile(JNIEnv *env, jobject, jlong h, jstring fname, jstring xfersyn, jstring aet)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    if (d == NULL)
        return 0;
    bool datasetOnly = false;
    E_TransferSyntax xfer = xferOfName(jstr(env, xfersyn), datasetOnly);
    if (xfer == EXS_Unknown)
        return 0;
    dataset(d)->loadAllDataIntoMemory();
    return saveDdo(d, jstr(env, fname), xfer, datasetOnly, jstr(env, aet)) ? 1 : 0;
}

// ---------------------------------------------------------------- listing

static jobject elementList(JNIEnv *env, DcmItem *item, DcmItem *charsetItem, int endian)
{
    jclass listClass = env->FindClass("java/util/ArrayList");
    jmethodID listInit = env->GetMethodID(listClass, "<init>", "()V");
    jmethodID add = env->GetMethodID(listClass, "add", "(Ljava/lang/Object;)Z");
    jclass elementClass = env->FindClass("com/torvodor/dicomproxy/DICOMElement");
    jmethodID elementInit = env->GetMethodID(elementClass, "<init>", "(Ljava/lang/String;Ljava/lang/String;[BIII)V");
    jobject list = env->NewObject(listClass, listInit);
    for (unsigned long i = 0; item != NULL && i < item->card(); i++)
    {
        DcmElement *e = item->getElement(i);
        DcmTag tag = e->getTag();
        const char *name = tag.getTagName();
        OFString value;
        jstring jvalue = NULL;
        jbyteArray jdata = NULL;
        if (e->getVR() != EVR_SQ)
        {
            if (e->getOFStringArray(value, OFTrue).good())
                jvalue = textToJava(env, charsetItem, value);
            std::vector<Uint8> bytes;
            rawBytes(e, endian, bytes);
            jdata = env->NewByteArray((jsize) bytes.size());
            if (!bytes.empty())
                env->SetByteArrayRegion(jdata, 0, (jsize) bytes.size(), (const jbyte *) &bytes[0]);
        }
        jstring jname = env->NewStringUTF((name != NULL && strcmp(name, DcmTag_ERROR_TagName) != 0) ? name : "Unknown");
        jobject element = env->NewObject(elementClass, elementInit, jname, jvalue, jdata, (jint) endian, (jint) tag.getGroup(), (jint) tag.getElement());
        env->CallBooleanMethod(list, add, element);
        env->DeleteLocalRef(element);
        env->DeleteLocalRef(jname);
        if (jvalue) env->DeleteLocalRef(jvalue);
        if (jdata) env->DeleteLocalRef(jdata);
        if (e->getVR() == EVR_SQ)
        {
            DcmSequenceOfItems *sq = (DcmSequenceOfItems *) e;
            for (unsigned long j = 0; j < sq->card(); j++)
            {
                jobject nested = elementList(env, sq->getItem(j), charsetItem, endian);
                env->CallBooleanMethod(list, add, nested);
                env->DeleteLocalRef(nested);
            }
        }
    }
    return list;
}

JNIEXPORT jobject JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetAllDICOMElements(JNIEnv *env, jobject, jlong h)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    if (d == NULL)
        return NULL;
    jobject list = elementList(env, dataset(d), dataset(d), d->endian);
    if (d->includeGroup2)
    {
        jobject meta = elementList(env, d->ff.getMetaInfo(), NULL, 1);
        jclass listClass = env->FindClass("java/util/ArrayList");
        env->CallBooleanMethod(list, env->GetMethodID(listClass, "addAll", "(ILjava/util/Collection;)Z"), 0, meta);
    }
    return list;
}

} // extern "C"

// ---------------------------------------------------------------- element lookup

/* The element of a data object by tag (group 2 when includeGroup2), or NULL. */
static DcmElement *elementOf(Ddo *d, DcmTagKey key)
{
    if (d == NULL || key == DCM_UndefinedTagKey)
        return NULL;
    DcmElement *e = NULL;
    if (key.getGroup() == 2)
    {
        if (d->includeGroup2)
            d->ff.getMetaInfo()->findAndGetElement(key, e);
        return e;
    }
    dataset(d)->findAndGetElement(key, e);
    return e;
}

DcmElement *elementByTag(Ddo *d, int g, int e)
{
    return elementOf(d, DcmTagKey((Uint16) g, (Uint16) e));
}

DcmElement *elementByName(Ddo *d, const std::string &name)
{
    return elementOf(d, tagOfName(name));
}

DcmElement *elementByPrivate(Ddo *d, const std::string &creator, int offset, int group)
{
    if (d == NULL)
        return NULL;
    return elementOf(d, privateTag(dataset(d), creator, group, offset, false));
}

static DcmElement *elementByPrivateName(Ddo *d, const std::string &creator, const std::string &name)
{
    int offset = privateOffsetOfName(creator, name);
    return (offset < 0) ? NULL : elementByPrivate(d, creator, offset, -1);
}

extern "C" {

JNIEXPORT jstring JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetVRTypeCode__JII(JNIEnv *env, jobject, jlong h, jint g, jint e)
{
    DcmElement *el = elementByTag(handle<Ddo>(h, K_DDO), g, e);
    return el ? env->NewStringUTF(DcmVR(el->getVR()).getValidVRName()) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetVRTypeCode__JLjava_lang_String_2(JNIEnv *env, jobject, jlong h, jstring name)
{
    DcmElement *el = elementByName(handle<Ddo>(h, K_DDO), jstr(env, name));
    return el ? env->NewStringUTF(DcmVR(el->getVR()).getValidVRName()) : NULL;
}

} // extern "C"

// ---------------------------------------------------------------- typed getters

static bool isNumericString(DcmEVR vr)
{
    return vr == EVR_IS || vr == EVR_DS;
}

/* All values of an element as doubles (numeric VRs and IS/DS); false when not convertible. */
static bool numbers(DcmElement *e, std::vector<double> &out, int kind)
{
    out.clear();
    if (e == NULL)
        return false;
    DcmEVR vr = e->getVR();
    if (e->getLength() == 0)
        return true;
    if (vr == EVR_OW && kind == 0)
    {
        Uint16 *words = NULL;
        if (e->getUint16Array(words).bad())
            return false;
        out.assign(words, words + e->getLength() / 2);
        return true;
    }
    for (unsigned long i = 0; i < e->getVM(); i++)
    {
        OFCondition c = EC_IllegalCall;
        double v = 0;
        if (isNumericString(vr))
        {
            OFString s;
            c = e->getOFString(s, i, OFTrue);
            if (c.good())
                v = atof(s.c_str());
        }
        else if (kind == 0 && vr == EVR_AT)
        {
            DcmTagKey k;
            if (((DcmAttributeTag *) e)->getTagVal(k, i).good())
            {
                out.push_back(k.getGroup());
                out.push_back(k.getElement());
            }
            continue;
        }
        else switch (kind)
        {
            case 0: { Uint16 x; if (vr == EVR_US || vr == EVR_xs) { c = e->getUint16(x, i); v = x; } break; }
            case 1: { Sint16 x; if (vr == EVR_SS) { c = e->getSint16(x, i); v = x; } break; }
            case 2: { Uint32 x; if (vr == EVR_UL) { c = e->getUint32(x, i); v = x; } break; }
            case 3: { Sint32 x; if (vr == EVR_SL) { c = e->getSint32(x, i); v = x; } break; }
            case 4: { Float32 x; if (vr == EVR_FL || vr == EVR_OF) { c = e->getFloat32(x, i); v = x; } break; }
            case 5: { Float64 x; if (vr == EVR_FD || vr == EVR_OD) { c = e->getFloat64(x, i); v = x; } break; }
        }
        if (c.bad())
            return false;
        out.push_back(v);
    }
    return true;
}

#define ARRAY_GETTERS(T, KIND, JARR, NEWARR, SETREGION, JT)                                                                   \
    static JARR array##T(JNIEnv *env, DcmElement *e)                                                                              \
    {                                                                                                                             \
        std::vector<double> v;                                                                                                        \
        if (e == NULL || !numbers(e, v, KIND))                                                                                \
            return NULL;                                                                                                          \
        std::vector<JT> j(v.begin(), v.end());                                                                                    \
        JARR a = env->NEWARR((jsize) j.size());                                                                                   \
        if (!j.empty())                                                                                                           \
            env->SETREGION(a, 0, (jsize) j.size(), &j[0]);                                                                        \
        return a;                                                                                                                 \
    }                                                                                                                             \
    static jboolean scalar##T(JNIEnv *env, DcmElement *e, JARR out)                                                               \
    {                                                                                                                             \
        std::vector<double> v;                                                                                                        \
        if (e == NULL || out == NULL || !numbers(e, v, KIND) || v.empty())                                                    \
            return JNI_FALSE;                                                                                                     \
        JT x = (JT) v[0];                                                                                                         \
        env->SETREGION(out, 0, 1, &x);                                                                                            \
        return JNI_TRUE;                                                                                                          \
    }                                                                                                                             \
    JNIEXPORT jboolean JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGet##T(JNIEnv *env, jobject, jlong h, jint g, jint e, JARR out) \
    { return scalar##T(env, elementByTag(handle<Ddo>(h, K_DDO), g, e), out); }                                                    \
    JNIEXPORT jboolean JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGet##T##Attribute(JNIEnv *env, jobject, jlong h, jstring n, JARR out) \
    { return scalar##T(env, elementByName(handle<Ddo>(h, K_DDO), jstr(env, n)), out); }                                           \
    JNIEXPORT jboolean JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetPrivate##T(JNIEnv *env, jobject, jlong h, jstring c, jint o, JARR out) \
    { return scalar##T(env, elementByPrivate(handle<Ddo>(h, K_DDO), jstr(env, c), o, -1), out); }                                 \
    JNIEXPORT jboolean JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetPrivate##T##Attribute(JNIEnv *env, jobject, jlong h, jstring c, jstring n, JARR out) \
    { return scalar##T(env, elementByPrivateName(handle<Ddo>(h, K_DDO), jstr(env, c), jstr(env, n)), out); }                     \
    JNIEXPORT JARR JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGet##T##Array(JNIEnv *env, jobject, jlong h, jint g, jint e) \
    { return array##T(env, elementByTag(handle<Ddo>(h, K_DDO), g, e)); }                                                         \
    JNIEXPORT JARR JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGet##T##ArrayAttribute(JNIEnv *env, jobject, jlong h, jstring n) \
    { return array##T(env, elementByName(handle<Ddo>(h, K_DDO), jstr(env, n))); }                                                \
    JNIEXPORT JARR JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetPrivate##T##Array(JNIEnv *env, jobject, jlong h, jstring c, jint o) \
    { return array##T(env, elementByPrivate(handle<Ddo>(h, K_DDO), jstr(env, c), o, -1)); }                                      \
    JNIEXPORT JARR JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetPrivate##T##ArrayAttribute(JNIEnv *env, jobject, jlong h, jstring c, jstring n) \
    { return array##T(env, elementByPrivateName(handle<Ddo>(h, K_DDO), jstr(env, c), jstr(env, n))); }

extern "C" {

ARRAY_GETTERS(UINT16, 0, jintArray, NewIntArray, SetIntArrayRegion, jint)
ARRAY_GETTERS(INT16, 1, jintArray, NewIntArray, SetIntArrayRegion, jint)
ARRAY_GETTERS(UINT32, 2, jlongArray, NewLongArray, SetLongArrayRegion, jlong)
ARRAY_GETTERS(INT32, 3, jlongArray, NewLongArray, SetLongArrayRegion, jlong)
ARRAY_GETTERS(FLOAT, 4, jfloatArray, NewFloatArray, SetFloatArrayRegion, jfloat)
ARRAY_GETTERS(DOUBLE, 5, jdoubleArray, NewDoubleArray, SetDoubleArrayRegion, jdouble)

static jstring stringOf(JNIEnv *env, Ddo *d, DcmElement *e)
{
    if (e == NULL)
        return NULL;
    DcmEVR vr = e->getVR();
    if (vr == EVR_SQ || vr == EVR_OB || vr == EVR_OW || vr == EVR_UN || vr == EVR_ox)
        return NULL;
    OFString value;
    if (e->getOFStringArray(value, OFTrue).bad())
        return NULL;
    return textToJava(env, dataset(d), value);
}

static jbyteArray bytesOf(JNIEnv *env, Ddo *d, DcmElement *e)
{
    if (e == NULL)
        return NULL;
    std::vector<Uint8> bytes;
    rawBytes(e, d->endian, bytes);
    jbyteArray a = env->NewByteArray((jsize) bytes.size());
    if (!bytes.empty())
        env->SetByteArrayRegion(a, 0, (jsize) bytes.size(), (const jbyte *) &bytes[0]);
    return a;
}

JNIEXPORT jstring JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetString(JNIEnv *env, jobject, jlong h, jint g, jint e)
{ Ddo *d = handle<Ddo>(h, K_DDO); return stringOf(env, d, elementByTag(d, g, e)); }
JNIEXPORT jstring JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetStringAttribute(JNIEnv *env, jobject, jlong h, jstring n)
{ Ddo *d = handle<Ddo>(h, K_DDO); return stringOf(env, d, elementByName(d, jstr(env, n))); }
JNIEXPORT jstring JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetPrivateString(JNIEnv *env, jobject, jlong h, jstring c, jint o)
{ Ddo *d = handle<Ddo>(h, K_DDO); return stringOf(env, d, elementByPrivate(d, jstr(env, c), o, -1)); }
JNIEXPORT jstring JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetPrivateStringAttribute(JNIEnv *env, jobject, jlong h, jstring c, jstring n)
{ Ddo *d = handle<Ddo>(h, K_DDO); return stringOf(env, d, elementByPrivateName(d, jstr(env, c), jstr(env, n))); }
JNIEXPORT jbyteArray JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetBYTEArray(JNIEnv *env, jobject, jlong h, jint g, jint e)
{ Ddo *d = handle<Ddo>(h, K_DDO); return bytesOf(env, d, elementByTag(d, g, e)); }
JNIEXPORT jbyteArray JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetBYTEArrayAttribute(JNIEnv *env, jobject, jlong h, jstring n)
{ Ddo *d = handle<Ddo>(h, K_DDO); return bytesOf(env, d, elementByName(d, jstr(env, n))); }
JNIEXPORT jbyteArray JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetPrivateBYTEArray(JNIEnv *env, jobject, jlong h, jstring c, jint o)
{ Ddo *d = handle<Ddo>(h, K_DDO); return bytesOf(env, d, elementByPrivate(d, jstr(env, c), o, -1)); }
JNIEXPORT jbyteArray JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetPrivateBYTEArrayAttribute(JNIEnv *env, jobject, jlong h, jstring c, jstring n)
{ Ddo *d = handle<Ddo>(h, K_DDO); return bytesOf(env, d, elementByPrivateName(d, jstr(env, c), jstr(env, n))); }

// ---------------------------------------------------------------- sequences

static jobjectArray sequenceItems(JNIEnv *env, jlong h, jstring name)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    DcmElement *e = elementByName(d, jstr(env, name));
    if (e == NULL || e->getVR() != EVR_SQ)
        return NULL;
    DcmSequenceOfItems *sq = (DcmSequenceOfItems *) e;
    jclass ddoClass = env->FindClass("com/torvodor/dicomproxy/DICOMDataObjectProxy");
    jclass rwClass = env->FindClass("com/torvodor/dicomproxy/ReadWritableDICOMDataObjectProxy");
    jmethodID init = env->GetMethodID(rwClass, "<init>", "(JZ)V");
    jobjectArray items = env->NewObjectArray((jsize) sq->card(), ddoClass, NULL);
    for (unsigned long i = 0; i < sq->card(); i++)
    {
        Ddo *item = new Ddo();
        item->endian = d->endian;
        DcmItem *source = sq->getItem(i);
        for (unsigned long j = 0; j < source->card(); j++)
            dataset(item)->insert((DcmElement *) source->getElement(j)->clone(), OFTrue);
        OFString charset;
        if (!dataset(item)->tagExists(DCM_SpecificCharacterSet) && dataset(d)->findAndGetOFStringArray(DCM_SpecificCharacterSet, charset).good())
            dataset(item)->putAndInsertString(DCM_SpecificCharacterSet, charset.c_str());
        jobject proxy = env->NewObject(rwClass, init, (jlong) item, JNI_TRUE);
        if (env->ExceptionCheck())
            return NULL;
        env->SetObjectArrayElement(items, (jsize) i, proxy);
        env->DeleteLocalRef(proxy);
    }
    return items;
}

JNIEXPORT jobjectArray JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeGetSequenceAttribute(JNIEnv *env, jobject, jlong h, jstring name)
{
    return sequenceItems(env, h, name);
}

JNIEXPORT jobjectArray JNICALL Java_com_torvodor_dicomproxy_ReadOnlyDICOMDataObjectProxy_nativeGetSequenceAttribute(JNIEnv *env, jobject, jlong h, jstring name)
{
    return sequenceItems(env, h, name);
}

// ---------------------------------------------------------------- pending pixel stream

JNIEXPORT jlongArray JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeLoadFromFileWithPendingPixelStream2(JNIEnv *env, jobject, jlong h, jstring file, jboolean lenient)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    std::string path = jstr(env, file);
    initDcmtk();
    if (lenient)
    {
        dcmIgnoreParsingErrors.set(OFTrue);
        dcmAcceptOddAttributeLength.set(OFTrue);
    }
    /* values over 4 KiB, the pixel data among them, stay in the file until they are written */
    OFCondition c = (d == NULL) ? EC_IllegalParameter : d->ff.loadFile(path.c_str(), EXS_Unknown, EGL_noChange, 4096, ERM_autoDetect);
    if (lenient)
        dcmIgnoreParsingErrors.set(OFFalse);
    if (c.bad())
    {
        throwException(env, DDO_EXCEPTION, "Failed to load " + path + ": " + c.text());
        return NULL;
    }
    d->inputXfer = dataset(d)->getOriginalXfer();
    d->endian = endianOf(d->inputXfer);
    Streams *s = new Streams();
    s->path = path;
    jlong values[3] = {(jlong) s, (jlong) d->inputXfer, dataset(d)->tagExists(DCM_PixelData) ? 1 : 0};
    jlongArray result = env->NewLongArray(3);
    env->SetLongArrayRegion(result, 0, 3, values);
    return result;
}

JNIEXPORT jlongArray JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeLoadFromFileWithPendingPixelStream(JNIEnv *env, jobject o, jlong h, jstring file)
{
    return Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeLoadFromFileWithPendingPixelStream2(env, o, h, file, JNI_FALSE);
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeSaveToFileWithPendingPixelStream(JNIEnv *env, jobject, jlong h, jlongArray streams, jstring file)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    bool ok = false;
    if (d != NULL)
    {
        std::string path = jstr(env, file);
        jlong s = 0;
        if (streams != NULL && env->GetArrayLength(streams) > 0)
            env->GetLongArrayRegion(streams, 0, 1, &s);
        Streams *p = handle<Streams>(s, K_STREAMS);
        if (p != NULL && p->path == path)
            dataset(d)->loadAllDataIntoMemory();
        E_TransferSyntax xfer = (d->inputXfer == EXS_Unknown) ? EXS_LittleEndianExplicit : d->inputXfer;
        ok = d->ff.saveFile(path.c_str(), xfer, EET_ExplicitLength, EGL_recalcGL, EPD_noChange, 0, 0, EWM_updateMeta).good();
    }
    releaseStreams(env, streams);
    return ok ? 1 : 0;
}

// ---------------------------------------------------------------- header reader

JNIEXPORT void JNICALL Java_com_torvodor_dicomproxy_DICOMHeaderReader_nativeReadDICOMHeader(JNIEnv *env, jobject, jobject in, jbyteArray buffer,
    jint stopGroup, jint stopElement, jobject out, jboolean toUncompressed)
{
    const char *failure = "com/torvodor/dicomproxy/DICOMHeaderReaderException";
    initDcmtk();
    jmethodID read = env->GetMethodID(env->GetObjectClass(in), "read", "([BII)I");
    jmethodID write = env->GetMethodID(env->GetObjectClass(out), "write", "([BII)V");
    jsize size = env->GetArrayLength(buffer);
    std::vector<char> chunk(size);
    DcmFileFormat ff;
    DcmInputBufferStream stream;
    DcmTagKey stop((Uint16) stopGroup, (Uint16) stopElement);
    ff.transferInit();
    OFCondition c = EC_StreamNotifyClient;
    bool eof = false;
    while (c == EC_StreamNotifyClient)
    {
        if (!eof)
        {
            jint n = env->CallIntMethod(in, read, buffer, 0, size);
            if (env->ExceptionCheck())
            {
                env->ExceptionClear();
                throwException(env, failure, "Failed to read the DICOM stream");
                return;
            }
            if (n < 0)
            {
                eof = true;
                stream.setEos();
            }
            else if (n > 0)
            {
                env->GetByteArrayRegion(buffer, 0, n, (jbyte *) &chunk[0]);
                stream.setBuffer(&chunk[0], n);
            }
        }
        c = ff.readUntilTag(stream, EXS_Unknown, EGL_noChange, DCM_MaxReadLength, stop);
        stream.releaseBuffer();
        if (eof && c == EC_StreamNotifyClient)
            break;
    }
    DcmDataset *ds = ff.getDataset();
    // a stream that ends inside an element leaves that element in work
    if (c == EC_EndOfStream && ds->card() > 0 && ds->getElement(ds->card() - 1)->transferState() == ERW_inWork)
        c = EC_StreamNotifyClient;
    ff.transferEnd();
    if (c.bad() && c != EC_EndOfStream && c != EC_TagNotFound)
    {
        throwException(env, failure, std::string("Failed to parse the DICOM header: ") + c.text());
        return;
    }
    for (long i = (long) ds->card() - 1; i >= 0; i--)
        if (ds->getElement((unsigned long) i)->getTag() >= stop)
            delete ds->remove((unsigned long) i);
    E_TransferSyntax xfer = ds->getOriginalXfer();
    if (toUncompressed || xfer == EXS_Unknown || DcmXfer(xfer).isEncapsulated())
        xfer = EXS_LittleEndianExplicit;
    ff.getMetaInfo()->putAndInsertString(DCM_TransferSyntaxUID, DcmXfer(xfer).getXferID());
    ds->removeAllButOriginalRepresentations();
    if (ff.validateMetaInfo(xfer, EWM_updateMeta).bad())
    {
        throwException(env, failure, "Failed to build the meta header");
        return;
    }
    std::vector<char> outBuffer(65536);
    DcmOutputBufferStream outStream(&outBuffer[0], (offile_off_t) outBuffer.size());
    ff.transferInit();
    c = EC_StreamNotifyClient;
    while (c == EC_StreamNotifyClient)
    {
        c = ff.write(outStream, xfer, EET_ExplicitLength, NULL, EGL_recalcGL, EPD_noChange, 0, 0, 0, EWM_dontUpdateMeta);
        void *data = NULL;
        offile_off_t length = 0;
        outStream.flushBuffer(data, length);
        if (length > 0)
        {
            jbyteArray bytes = env->NewByteArray((jsize) length);
            env->SetByteArrayRegion(bytes, 0, (jsize) length, (const jbyte *) data);
            env->CallVoidMethod(out, write, bytes, 0, (jint) length);
            env->DeleteLocalRef(bytes);
            if (env->ExceptionCheck())
            {
                env->ExceptionClear();
                throwException(env, failure, "Failed to write the DICOM header");
                return;
            }
        }
    }
    ff.transferEnd();
    if (c.bad())
        throwException(env, failure, std::string("Failed to encode the DICOM header: ") + c.text());
}

// ---------------------------------------------------------------- editor and file construction

JNIEXPORT void JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectEditor_nativeApplyChanges(JNIEnv *env, jobject, jstring input, jstring output, jobjectArray changes)
{
    initDcmtk();
    DcmFileFormat ff;
    std::string in = jstr(env, input), out = jstr(env, output);
    OFCondition c = ff.loadFile(in.c_str());
    if (c.bad())
    {
        throwException(env, DDO_EXCEPTION, "Failed to load " + in + ": " + c.text());
        return;
    }
    ff.loadAllDataIntoMemory();
    std::string error;
    if (!applyModifications(env, ff.getDataset(), changes, error))
    {
        throwException(env, DDO_EXCEPTION, error);
        return;
    }
    E_TransferSyntax xfer = ff.getDataset()->getOriginalXfer();
    c = ff.saveFile(out.c_str(), xfer == EXS_Unknown ? EXS_LittleEndianExplicit : xfer, EET_ExplicitLength, EGL_recalcGL, EPD_noChange, 0, 0, EWM_updateMeta);
    if (c.bad())
        throwException(env, DDO_EXCEPTION, "Failed to save " + out + ": " + c.text());
}

/* The JPEG 2000 codestream of a .jp2 file: the jp2c box, else the file itself. */
static void codestream(std::vector<Uint8> &bytes)
{
    static const Uint8 signature[] = {0, 0, 0, 0x0C, 0x6A, 0x50, 0x20, 0x20};
    if (bytes.size() < 12 || memcmp(&bytes[0], signature, 8) != 0)
        return;
    size_t pos = 0;
    while (pos + 8 <= bytes.size())
    {
        Uint64 length = ((Uint32) bytes[pos] << 24) | ((Uint32) bytes[pos + 1] << 16) | ((Uint32) bytes[pos + 2] << 8) | bytes[pos + 3];
        size_t header = 8;
        if (length == 1 && pos + 16 <= bytes.size())
        {
            length = 0;
            for (int i = 0; i < 8; i++)
                length = (length << 8) | bytes[pos + 8 + i];
            header = 16;
        }
        if (length == 0)
            length = bytes.size() - pos;
        if (memcmp(&bytes[pos + 4], "jp2c", 4) == 0)
        {
            std::vector<Uint8> stream(bytes.begin() + pos + header, bytes.begin() + pos + (size_t) length);
            bytes.swap(stream);
            return;
        }
        pos += (size_t) length;
    }
}

JNIEXPORT void JNICALL Java_com_torvodor_dicomproxy_DICOMUtils_nativeConstructDICOMFile(JNIEnv *env, jclass, jstring demoFile, jstring compressedFile,
    jstring dicomFile, jstring tsUID, jobjectArray mods)
{
    initDcmtk();
    std::string demo = jstr(env, demoFile), image = jstr(env, compressedFile), out = jstr(env, dicomFile), uid = jstr(env, tsUID);
    E_TransferSyntax xfer = DcmXfer(uid.c_str()).getXfer();
    if (xfer == EXS_Unknown || !DcmXfer(xfer).isEncapsulated())
    {
        throwException(env, DDO_EXCEPTION, "Transfer syntax not supported: " + uid);
        return;
    }
    DcmFileFormat ff;
    OFCondition c = ff.loadFile(demo.c_str());
    if (c.bad())
    {
        throwException(env, DDO_EXCEPTION, "Failed to load " + demo + ": " + c.text());
        return;
    }
    DcmDataset *ds = ff.getDataset();
    ds->loadAllDataIntoMemory();
    delete ds->remove(DCM_PixelData);
    std::vector<Uint8> bytes;
    if (!readFile(image, bytes))
    {
        throwException(env, DDO_EXCEPTION, "Cannot read " + image);
        return;
    }
    if (xfer == EXS_JPEG2000 || xfer == EXS_JPEG2000LosslessOnly)
        codestream(bytes);
    if (bytes.size() % 2)
        bytes.push_back(0);
    DcmPixelSequence *sequence = new DcmPixelSequence(DCM_PixelSequenceTag);
    sequence->insert(new DcmPixelItem(DCM_PixelItemTag));
    DcmOffsetList offsets;
    sequence->storeCompressedFrame(offsets, &bytes[0], (Uint32) bytes.size(), 0);
    DcmPixelData *pixels = new DcmPixelData(DCM_PixelData);
    pixels->putOriginalRepresentation(xfer, NULL, sequence);
    ds->insert(pixels, OFTrue);
    std::string error;
    if (!applyModifications(env, ds, mods, error))
    {
        throwException(env, DDO_EXCEPTION, error);
        return;
    }
    c = ff.saveFile(out.c_str(), xfer, EET_ExplicitLength, EGL_recalcGL, EPD_noChange, 0, 0, EWM_updateMeta);
    if (c.bad())
        throwException(env, DDO_EXCEPTION, "Failed to save " + out + ": " + c.text());
}

// ---------------------------------------------------------------- UIDs

JNIEXPORT jstring JNICALL Java_com_torvodor_dicomproxy_MUIDFactoryProxy_nativeGetUID(JNIEnv *env, jclass)
{
    char uid[100];
    dcmGenerateUniqueIdentifier(uid, SITE_INSTANCE_UID_ROOT);
    return env->NewStringUTF(uid);
}

} // extern "C"

// ---------------------------------------------------------------- pixel range

extern "C" JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_DICOMDataObjectProxy_nativeGetMinPixelAndMaxPixel(JNIEnv *env, jobject, jlong h, jlongArray result)
{
    Ddo *d = handle<Ddo>(h, K_DDO);
    if (d == NULL || result == NULL || env->GetArrayLength(result) < 2)
        return 0;
    DcmDataset *ds = dataset(d);
    Uint16 allocated = 0, stored = 0, representation = 0;
    if (ds->findAndGetUint16(DCM_BitsAllocated, allocated).bad() || ds->findAndGetUint16(DCM_BitsStored, stored).bad())
        return 0;
    ds->findAndGetUint16(DCM_PixelRepresentation, representation);
    if (DcmXfer(ds->getOriginalXfer()).isEncapsulated() && ds->chooseRepresentation(EXS_LittleEndianExplicit, NULL).bad())
        return 0;
    std::vector<Uint32> words;
    unsigned long count = 0;
    if (allocated <= 8)
    {
        const Uint8 *bytes = NULL;
        if (ds->findAndGetUint8Array(DCM_PixelData, bytes, &count).bad() || bytes == NULL)
            return 0;
        words.assign(bytes, bytes + count);
    }
    else if (allocated <= 16)
    {
        const Uint16 *shorts = NULL;
        if (ds->findAndGetUint16Array(DCM_PixelData, shorts, &count).bad() || shorts == NULL)
            return 0;
        words.assign(shorts, shorts + count);
    }
    else
        return 0;
    if (words.empty())
        return 0;
    Uint32 mask = (stored >= 32) ? 0xFFFFFFFF : ((1u << stored) - 1);
    jlong low = 0, high = 0;
    for (size_t i = 0; i < words.size(); i++)
    {
        Uint32 w = words[i] & mask;
        jlong v = (representation == 1 && stored > 0 && (w & (1u << (stored - 1)))) ? (jlong) w - ((jlong) 1 << stored) : (jlong) w;
        if (i == 0 || v < low)
            low = v;
        if (i == 0 || v > high)
            high = v;
    }
    jlong values[2] = {low, high};
    env->SetLongArrayRegion(result, 0, 2, values);
    return 1;
}
