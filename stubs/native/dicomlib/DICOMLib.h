/*
 * STAND-IN for the maker's native DICOM library (DICOMLib, DICOMLibProxy, TORVODOREnv),
 * which is not available: a small replacement over DCMTK. Not part of the product;
 * see README.md, "Stand-ins", and shared notes natives.md for the specification.
 */
#ifndef DICOMLIB_STANDIN_H
#define DICOMLIB_STANDIN_H

#include <jni.h>
#include <string>
#include <vector>

#include "dcmtk/config/osconfig.h"
#include "dcmtk/dcmdata/dctk.h"

enum Kind { K_DDO = 0x4444, K_CLUSTER, K_VR, K_PDU, K_STORAGE, K_STREAMS };

struct Vr;

/* A data object: a Part 10 file (meta and data set) and its state. */
struct Ddo
{
    int kind = K_DDO;
    DcmFileFormat ff;
    int endian = 0;
    bool includeGroup2 = false;
    E_TransferSyntax inputXfer = EXS_Unknown;
    std::vector<Vr *> vrs;
};

/* A value representation: a tag with raw value bytes, free-standing or bound to an element. */
struct Vr
{
    int kind = K_VR;
    Uint16 group = 0, element = 0;
    bool isPrivate = false;
    std::string creator;
    int endian = 0;
    std::vector<Uint8> data;
    Ddo *owner = NULL;
    DcmElement *elem = NULL;
};

/* The pending pixel stream of a data object loaded lazily. */
struct Streams
{
    int kind = K_STREAMS;
    std::string path;
};

template <class T> T *handle(jlong h, int kind)
{
    T *p = reinterpret_cast<T *>(h);
    return (p != NULL && *reinterpret_cast<int *>(p) == kind) ? p : NULL;
}

/* helpers shared by the sources */
std::string jstr(JNIEnv *env, jstring s);
void throwException(JNIEnv *env, const char *cls, const std::string &message);
void initDcmtk();
DcmDataset *dataset(Ddo *d);
int endianOf(E_TransferSyntax xfer);
E_TransferSyntax xferOfName(const std::string &name, bool &datasetOnly);
bool findPrivate(DcmItem *item, const std::string &creator, int group, Uint16 &g, Uint16 &block);
DcmTagKey privateTag(DcmItem *item, const std::string &creator, int group, int offset, bool create);
bool applyModifications(JNIEnv *env, DcmItem *item, jobjectArray mods, std::string &error);
jstring textToJava(JNIEnv *env, DcmItem *item, const OFString &text);
void rawBytes(DcmElement *e, int endian, std::vector<Uint8> &out);
bool putRaw(DcmItem *item, const DcmTag &tag, const std::vector<Uint8> &data, int endian);
bool readFile(const std::string &path, std::vector<Uint8> &out);
OFCondition readDicom(const std::vector<Uint8> &data, DcmFileFormat &ff);

#endif
