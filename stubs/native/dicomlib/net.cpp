/*
 * STAND-IN for the maker's native DICOM library (DICOMLibProxy), which is not
 * available: a small replacement over DCMTK. Not part of the product; see README.md,
 * "Stand-ins". Associations (PduServiceProxy) and C-STORE (StandardStorageProxy and
 * ReadWritableDICOMDataObjectProxy.cstore), over DCMTK's DcmSCU.
 */
#include "DICOMLib.h"

#include <unistd.h>

#include "dcmtk/dcmnet/scu.h"

#define DDO_EXCEPTION "com/torvodor/dicomproxy/DICOMProxyException"

int defaultMaxPduLength();

struct Pdu
{
    int kind = K_PDU;
    DcmSCU *scu = NULL;
    std::string localAE, remoteAE;
    std::vector<std::pair<std::string, std::string> > proposals;
    T_ASC_PresentationContextID current = 0;
};

static void closeAssociation(Pdu *p)
{
    if (p->scu != NULL)
    {
        if (p->scu->isConnected())
            p->scu->releaseAssociation();
        delete p->scu;
        p->scu = NULL;
    }
    p->current = 0;
}

/* Opens an association with the proposals, grouped per abstract syntax. */
static bool connect(Pdu *p, const std::string &host, int port, const std::vector<std::pair<std::string, std::string> > &proposals, std::string &error)
{
    closeAssociation(p);
    p->scu = new DcmSCU();
    p->scu->setAETitle(p->localAE.c_str());
    p->scu->setPeerAETitle(p->remoteAE.c_str());
    p->scu->setPeerHostName(host.c_str());
    p->scu->setPeerPort((Uint16) port);
    p->scu->setMaxReceivePDULength(defaultMaxPduLength());
    p->scu->setDatasetConversionMode(OFTrue);
    std::vector<std::string> abstracts;
    for (auto &proposal : proposals)
        if (std::find(abstracts.begin(), abstracts.end(), proposal.first) == abstracts.end())
            abstracts.push_back(proposal.first);
    for (auto &abstract : abstracts)
    {
        OFList<OFString> syntaxes;
        for (auto &proposal : proposals)
            if (proposal.first == abstract)
                syntaxes.push_back(proposal.second.c_str());
        p->scu->addPresentationContext(abstract.c_str(), syntaxes);
    }
    OFCondition c = p->scu->initNetwork();
    if (c.good())
        c = p->scu->negotiateAssociation();
    if (c.bad())
    {
        error = c.text();
        closeAssociation(p);
        return false;
    }
    return true;
}

/* Sends a data set over the open association; true for status 0x0000 or a 0xBxxx warning. */
static bool store(Pdu *p, Ddo *d, std::string &error)
{
    OFString sop;
    dataset(d)->findAndGetOFString(DCM_SOPClassUID, sop);
    E_TransferSyntax xfer = (d->inputXfer == EXS_Unknown) ? EXS_LittleEndianExplicit : d->inputXfer;
    T_ASC_PresentationContextID pc = p->scu->findPresentationContextID(sop, DcmXfer(xfer).getXferID());
    if (pc == 0)
        pc = p->scu->findAnyPresentationContextID(sop, DcmXfer(xfer).getXferID());
    if (pc == 0)
    {
        error = "No accepted presentation context for " + std::string(sop.c_str());
        return false;
    }
    Uint16 status = 0;
    OFCondition c = p->scu->sendSTORERequest(pc, "", dataset(d), status);
    if (c.bad() || !(status == 0 || (status & 0xF000) == 0xB000))
    {
        char text[64];
        snprintf(text, sizeof(text), "C-STORE status 0x%04x", status);
        error = c.bad() ? c.text() : text;
        return false;
    }
    return true;
}

extern "C" {

JNIEXPORT jlong JNICALL Java_com_torvodor_dicomproxy_PduServiceProxy_nativeCreateInstance(JNIEnv *, jobject)
{
    initDcmtk();
    return (jlong) new Pdu();
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_PduServiceProxy_nativeFreeInstance(JNIEnv *, jobject, jlong h)
{
    Pdu *p = handle<Pdu>(h, K_PDU);
    if (p != NULL)
    {
        if (p->scu != NULL && p->scu->isConnected())
            p->scu->abortAssociation();
        delete p->scu;
        p->kind = 0;
        delete p;
    }
    return 1;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_PduServiceProxy_nativeAddPresentationContextProposal(JNIEnv *env, jobject, jlong h, jstring abstractSyntax, jstring transferSyntax)
{
    Pdu *p = handle<Pdu>(h, K_PDU);
    std::string a = jstr(env, abstractSyntax), t = jstr(env, transferSyntax);
    if (p == NULL || a.empty() || t.empty())
        return 0;
    p->proposals.push_back(std::make_pair(a, t));
    return 1;
}

static jint setAE(JNIEnv *env, jlong h, jstring title, bool local)
{
    Pdu *p = handle<Pdu>(h, K_PDU);
    std::string ae = jstr(env, title);
    if (p == NULL || ae.empty() || ae.size() > 16)
        return 0;
    (local ? p->localAE : p->remoteAE) = ae;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_PduServiceProxy_nativeSetLocalAddress(JNIEnv *env, jobject, jlong h, jstring title)
{
    return setAE(env, h, title, true);
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_PduServiceProxy_nativeSetRemoteAddress(JNIEnv *env, jobject, jlong h, jstring title)
{
    return setAE(env, h, title, false);
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_PduServiceProxy_nativeConnect(JNIEnv *env, jobject, jlong h, jstring host, jstring port)
{
    Pdu *p = handle<Pdu>(h, K_PDU);
    std::string error;
    return (p != NULL && connect(p, jstr(env, host), atoi(jstr(env, port).c_str()), p->proposals, error)) ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_PduServiceProxy_nativeClose(JNIEnv *, jobject, jlong h)
{
    Pdu *p = handle<Pdu>(h, K_PDU);
    if (p == NULL)
        return 0;
    closeAssociation(p);
    return 1;
}

JNIEXPORT jboolean JNICALL Java_com_torvodor_dicomproxy_PduServiceProxy_NativeSetCurrentPresentationContextID(JNIEnv *, jobject, jlong h, jint id)
{
    Pdu *p = handle<Pdu>(h, K_PDU);
    if (p == NULL || p->scu == NULL)
        return JNI_FALSE;
    for (auto &proposal : p->proposals)
        if (p->scu->findPresentationContextID(proposal.first.c_str(), proposal.second.c_str()) == id)
        {
            p->current = (T_ASC_PresentationContextID) id;
            return JNI_TRUE;
        }
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_PduServiceProxy_NativeGetCurrentPresentationContextID(JNIEnv *, jobject, jlong h)
{
    Pdu *p = handle<Pdu>(h, K_PDU);
    return p ? p->current : 0;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_PduServiceProxy_NativeGetBestPresentationContextID(JNIEnv *env, jobject, jlong h, jstring abstractSyntax, jstring preferred)
{
    Pdu *p = handle<Pdu>(h, K_PDU);
    if (p == NULL || p->scu == NULL)
        return 0;
    std::string a = jstr(env, abstractSyntax), t = jstr(env, preferred);
    T_ASC_PresentationContextID pc = p->scu->findPresentationContextID(a.c_str(), t.c_str());
    return pc ? pc : p->scu->findAnyPresentationContextID(a.c_str(), t.c_str());
}

JNIEXPORT void JNICALL Java_com_torvodor_dicomproxy_PduServiceProxy_NativeGetUsablePresentationContexts(JNIEnv *env, jobject, jlong h, jobject ids, jobject abstracts, jobject syntaxes)
{
    Pdu *p = handle<Pdu>(h, K_PDU);
    if (p == NULL || p->scu == NULL)
        return;
    jclass listClass = env->FindClass("java/util/ArrayList");
    jmethodID add = env->GetMethodID(listClass, "add", "(Ljava/lang/Object;)Z");
    jclass integerClass = env->FindClass("java/lang/Integer");
    jmethodID valueOf = env->GetStaticMethodID(integerClass, "valueOf", "(I)Ljava/lang/Integer;");
    for (auto &proposal : p->proposals)
    {
        T_ASC_PresentationContextID id = p->scu->findPresentationContextID(proposal.first.c_str(), proposal.second.c_str());
        if (id == 0)
            continue;
        env->CallBooleanMethod(ids, add, env->CallStaticObjectMethod(integerClass, valueOf, (jint) id));
        env->CallBooleanMethod(abstracts, add, env->NewStringUTF(proposal.first.c_str()));
        env->CallBooleanMethod(syntaxes, add, env->NewStringUTF(proposal.second.c_str()));
    }
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_PduServiceProxy_NativeGetProposedPresentationContextCount(JNIEnv *, jobject, jlong h)
{
    Pdu *p = handle<Pdu>(h, K_PDU);
    return p ? (jint) p->proposals.size() : 0;
}

JNIEXPORT void JNICALL Java_com_torvodor_dicomproxy_PduServiceProxy_NativeClearProposedPresentationContexts(JNIEnv *, jobject, jlong h)
{
    Pdu *p = handle<Pdu>(h, K_PDU);
    if (p != NULL)
        p->proposals.clear();
}

// ---------------------------------------------------------------- storage

struct Storage
{
    int kind = K_STORAGE;
    std::string sopClass;
};

JNIEXPORT jlong JNICALL Java_com_torvodor_dicomproxy_StandardStorageProxy_nativeCreateInstance(JNIEnv *env, jobject, jstring sopClass)
{
    std::string sop = jstr(env, sopClass);
    if (sop.empty())
        return 0;
    Storage *s = new Storage();
    s->sopClass = sop;
    return (jlong) s;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_StandardStorageProxy_nativeFreeInstance(JNIEnv *, jobject, jlong h)
{
    Storage *s = handle<Storage>(h, K_STORAGE);
    if (s != NULL)
    {
        s->kind = 0;
        delete s;
    }
    return 1;
}

JNIEXPORT jint JNICALL Java_com_torvodor_dicomproxy_StandardStorageProxy_nativeWrite(JNIEnv *, jobject, jlong h, jlong pdu, jlong ddo)
{
    Storage *s = handle<Storage>(h, K_STORAGE);
    Pdu *p = handle<Pdu>(pdu, K_PDU);
    Ddo *d = handle<Ddo>(ddo, K_DDO);
    std::string error;
    if (s == NULL || p == NULL || d == NULL || p->scu == NULL || !p->scu->isConnected())
        return 0;
    return store(p, d, error) ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_torvodor_dicomproxy_ReadWritableDICOMDataObjectProxy_nativeCStoreDICOMObject(JNIEnv *env, jobject, jlong pdu, jstring host,
    jstring port, jint retryCount, jint retryDelay, jlong ddo, jlong headerStream, jlong, jlong, jobjectArray mods)
{
    Pdu *p = handle<Pdu>(pdu, K_PDU);
    Ddo *d = handle<Ddo>(ddo, K_DDO);
    std::string error = "Invalid association or data object";
    bool ok = false;
    if (p != NULL && d != NULL && applyModifications(env, dataset(d), mods, error))
    {
        OFString sop;
        dataset(d)->findAndGetOFString(DCM_SOPClassUID, sop);
        E_TransferSyntax xfer = (d->inputXfer == EXS_Unknown) ? EXS_LittleEndianExplicit : d->inputXfer;
        std::vector<std::pair<std::string, std::string> > proposals;
        proposals.push_back(std::make_pair(std::string(sop.c_str()), std::string(DcmXfer(xfer).getXferID())));
        if (xfer != EXS_LittleEndianExplicit)
            proposals.push_back(std::make_pair(std::string(sop.c_str()), std::string(UID_LittleEndianExplicitTransferSyntax)));
        if (xfer != EXS_LittleEndianImplicit)
            proposals.push_back(std::make_pair(std::string(sop.c_str()), std::string(UID_LittleEndianImplicitTransferSyntax)));
        int attempts = retryCount > 1 ? retryCount : 1;
        for (int attempt = 0; !ok && attempt < attempts; attempt++)
        {
            if (attempt > 0 && retryDelay > 0)
                sleep((unsigned) retryDelay);
            bool open = p->scu != NULL && p->scu->isConnected() && p->scu->findPresentationContextID(sop, DcmXfer(xfer).getXferID()) != 0;
            if (!open && !connect(p, jstr(env, host), atoi(jstr(env, port).c_str()), proposals, error))
                continue;
            ok = store(p, d, error);
            if (!ok)
                closeAssociation(p);
        }
    }
    Streams *s = handle<Streams>(headerStream, K_STREAMS);
    if (s != NULL)
    {
        s->kind = 0;
        delete s;
    }
    if (!ok)
        throwException(env, DDO_EXCEPTION, "C-STORE failed: " + error);
}

} // extern "C"
