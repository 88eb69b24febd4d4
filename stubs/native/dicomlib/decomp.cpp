/*
 * STAND-IN for the maker's native image decompression library (TorvodorDecompLib /
 * TORVODORDecompLib), which is not available: a small replacement over OpenJPEG (JPEG 2000),
 * libjpeg-turbo (8-bit JPEG) and DCMTK (compressed DICOM and the JPEG that libjpeg can't
 * decode). The Aware and LuraTech codecs have no served package: those image types fail.
 * Not part of the product; see README.md, "Stand-ins".
 */
#include "DICOMLib.h"

#include <chrono>
#include <cmath>
#include <mutex>
#include <stdio.h>

#include <jpeglib.h>
#include <openjpeg.h>

#include "dcmtk/dcmdata/dcistrmb.h"
#include "dcmtk/dcmdata/dcpixel.h"
#include "dcmtk/dcmdata/dcpixseq.h"
#include "dcmtk/dcmdata/dcpxitem.h"

enum { IMAGETYPE_INVALID = 0, IMAGETYPE_JPEG = 1, IMAGETYPE_JPEG2000 = 2, IMAGETYPE_DICOM = 3, IMAGETYPE_AWARE = 4, IMAGETYPE_LURATECH = 5, IMAGETYPE_RAW = 6, IMAGETYPE_JPEG2000LL = 7 };
enum { PIT_INVALID, PIT_MONOCHROME1, PIT_MONOCHROME2, PIT_RGB, PIT_PALETTE, PIT_YBR_FULL, PIT_YBR_FULL_422, PIT_YBR_PARTIAL_422, PIT_YBR_PARTIAL_420, PIT_YBR_ICT, PIT_YBR_RCT };

static const int K_RENDERABLE = 0x5252;

/* A decoded image: samples interleaved, 8-bit or 16-bit in local byte order. */
struct Image
{
    int rows = 0, columns = 0, samples = 1, bitsAllocated = 8, bitsStored = 8;
    bool isSigned = false, lossy = false;
    std::string photometric = "MONOCHROME2";
    std::vector<Uint8> pixels;
};

struct Renderable
{
    int kind = K_RENDERABLE;
    short bitsAllocated = 0, bitsStored = 0, highBit = 0, scaleFactor = 1;
    int rows = 0, columns = 0, samplesPerPixel = 0, photometric = PIT_INVALID, compressionRatio = 0, parH = 1, parV = 1;
    bool lossy = false, isSigned = false, littleEndian = true, planar = false;
    std::vector<Uint8> pixels;
    double totalTime = 0, headerTime = 0, pixelTime = 0, allocateTime = 0;
    std::mutex lock;
};

static int ioBufferSize = 512000;

static int pitOf(const std::string &photometric)
{
    static const char *names[] = {"", "MONOCHROME1", "MONOCHROME2", "RGB", "PALETTE COLOR", "YBR_FULL", "YBR_FULL_422", "YBR_PARTIAL_422", "YBR_PARTIAL_420", "YBR_ICT", "YBR_RCT"};
    for (int i = 1; i < 11; i++)
        if (photometric == names[i])
            return i;
    return PIT_INVALID;
}

// ---------------------------------------------------------------- decoders

static bool decodeJpegLib(const std::vector<Uint8> &data, Image &image, int scale, std::string &error)
{
    jpeg_decompress_struct info;
    jpeg_error_mgr errors;
    info.err = jpeg_std_error(&errors);
    errors.error_exit = [](j_common_ptr c) { throw std::runtime_error("libjpeg"); };
    try
    {
        jpeg_create_decompress(&info);
        jpeg_mem_src(&info, const_cast<unsigned char *>(&data[0]), (unsigned long) data.size());
        jpeg_read_header(&info, TRUE);
        if (info.data_precision != 8)
        {
            jpeg_destroy_decompress(&info);
            return false;
        }
        if (scale > 1)
        {
            info.scale_num = 1;
            info.scale_denom = scale;
        }
        info.out_color_space = (info.num_components == 1) ? JCS_GRAYSCALE : JCS_RGB;
        jpeg_start_decompress(&info);
        image.rows = info.output_height;
        image.columns = info.output_width;
        image.samples = info.output_components;
        image.bitsAllocated = image.bitsStored = 8;
        image.photometric = (image.samples == 1) ? "MONOCHROME2" : "RGB";
        image.lossy = true;
        size_t stride = (size_t) image.columns * image.samples;
        image.pixels.resize(stride * image.rows);
        while (info.output_scanline < info.output_height)
        {
            JSAMPROW row = &image.pixels[stride * info.output_scanline];
            jpeg_read_scanlines(&info, &row, 1);
        }
        jpeg_finish_decompress(&info);
        jpeg_destroy_decompress(&info);
        return true;
    }
    catch (const std::exception &)
    {
        jpeg_destroy_decompress(&info);
        error = "libjpeg could not decode the image";
        return false;
    }
}

/* Copies the uncompressed pixel data of a data set into an image. */
static bool pixelsOf(DcmItem *ds, Image &image, int frame, std::string &error)
{
    Uint16 rows = 0, columns = 0, samples = 1, allocated = 0, stored = 0, representation = 0;
    OFString photometric;
    ds->findAndGetUint16(DCM_Rows, rows);
    ds->findAndGetUint16(DCM_Columns, columns);
    ds->findAndGetUint16(DCM_SamplesPerPixel, samples);
    ds->findAndGetUint16(DCM_BitsAllocated, allocated);
    ds->findAndGetUint16(DCM_BitsStored, stored);
    ds->findAndGetUint16(DCM_PixelRepresentation, representation);
    ds->findAndGetOFString(DCM_PhotometricInterpretation, photometric);
    size_t frameSize = (size_t) rows * columns * samples * ((allocated + 7) / 8);
    const Uint8 *bytes = NULL;
    unsigned long length = 0;
    if (rows == 0 || columns == 0 || allocated == 0 || ds->findAndGetUint8Array(DCM_PixelData, bytes, &length).bad() || bytes == NULL)
    {
        error = "No uncompressed pixel data";
        return false;
    }
    size_t offset = (size_t) (frame > 0 ? frame - 1 : 0) * frameSize;
    if (offset + frameSize > length)
    {
        error = "Frame not found";
        return false;
    }
    image.rows = rows;
    image.columns = columns;
    image.samples = samples;
    image.bitsAllocated = allocated;
    image.bitsStored = stored ? stored : allocated;
    image.isSigned = representation == 1;
    image.photometric = photometric.empty() ? "MONOCHROME2" : photometric.c_str();
    if (image.photometric.compare(0, 3, "YBR") == 0)
        image.photometric = "RGB";
    image.pixels.assign(bytes + offset, bytes + offset + frameSize);
    return true;
}

/* JPEG 2000 through OpenJPEG, from a codestream or a JP2 file in memory. */
struct OpjMemory
{
    const std::vector<Uint8> *data;
    OPJ_OFF_T position;
};

static OPJ_SIZE_T opjRead(void *buffer, OPJ_SIZE_T size, void *user)
{
    OpjMemory *m = (OpjMemory *) user;
    OPJ_OFF_T left = (OPJ_OFF_T) m->data->size() - m->position;
    if (left <= 0)
        return (OPJ_SIZE_T) -1;
    OPJ_SIZE_T n = (OPJ_SIZE_T) std::min<OPJ_OFF_T>(left, (OPJ_OFF_T) size);
    memcpy(buffer, &(*m->data)[m->position], n);
    m->position += n;
    return n;
}

static OPJ_OFF_T opjSkip(OPJ_OFF_T n, void *user)
{
    OpjMemory *m = (OpjMemory *) user;
    m->position += n;
    return n;
}

static OPJ_BOOL opjSeek(OPJ_OFF_T n, void *user)
{
    OpjMemory *m = (OpjMemory *) user;
    if (n > (OPJ_OFF_T) m->data->size())
        return OPJ_FALSE;
    m->position = n;
    return OPJ_TRUE;
}

static bool decodeJpeg2000(const std::vector<Uint8> &data, Image &image, int scale, std::string &error)
{
    bool codestream = data.size() > 4 && data[0] == 0xFF && data[1] == 0x4F && data[2] == 0xFF && data[3] == 0x51;
    opj_codec_t *codec = opj_create_decompress(codestream ? OPJ_CODEC_J2K : OPJ_CODEC_JP2);
    opj_dparameters_t parameters;
    opj_set_default_decoder_parameters(&parameters);
    OpjMemory memory = {&data, 0};
    opj_stream_t *stream = opj_stream_create(OPJ_J2K_STREAM_CHUNK_SIZE, OPJ_TRUE);
    opj_stream_set_user_data(stream, &memory, NULL);
    opj_stream_set_user_data_length(stream, data.size());
    opj_stream_set_read_function(stream, opjRead);
    opj_stream_set_skip_function(stream, opjSkip);
    opj_stream_set_seek_function(stream, opjSeek);
    opj_image_t *decoded = NULL;
    bool ok = opj_setup_decoder(codec, &parameters) && opj_read_header(stream, codec, &decoded);
    if (ok && scale > 1)
        ok = opj_set_decoded_resolution_factor(codec, (OPJ_UINT32) std::log2((double) scale));
    ok = ok && opj_decode(codec, stream, decoded) && opj_end_decompress(codec, stream) && decoded->numcomps > 0;
    if (ok)
    {
        opj_image_comp_t &first = decoded->comps[0];
        image.columns = first.w;
        image.rows = first.h;
        image.samples = decoded->numcomps >= 3 ? 3 : 1;
        image.bitsStored = first.prec;
        image.bitsAllocated = first.prec <= 8 ? 8 : 16;
        image.isSigned = first.sgnd;
        image.photometric = image.samples == 1 ? "MONOCHROME2" : "RGB";
        size_t count = (size_t) image.rows * image.columns;
        image.pixels.resize(count * image.samples * (image.bitsAllocated / 8));
        for (size_t i = 0; i < count; i++)
            for (int s = 0; s < image.samples; s++)
            {
                OPJ_INT32 v = decoded->comps[s].data[i];
                if (image.bitsAllocated == 8)
                    image.pixels[i * image.samples + s] = (Uint8) v;
                else
                    ((Uint16 *) &image.pixels[0])[i * image.samples + s] = (Uint16) v;
            }
    }
    else
        error = "OpenJPEG could not decode the image";
    if (decoded)
        opj_image_destroy(decoded);
    opj_stream_destroy(stream);
    opj_destroy_codec(codec);
    return ok;
}

/* The JPEG SOF: precision, rows, columns, components and whether it is lossless (SOF3). */
static bool jpegFrame(const std::vector<Uint8> &data, int &precision, int &rows, int &columns, int &components, bool &lossless)
{
    for (size_t i = 2; i + 9 < data.size();)
    {
        if (data[i] != 0xFF)
            return false;
        Uint8 marker = data[i + 1];
        size_t length = ((size_t) data[i + 2] << 8) | data[i + 3];
        if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
        {
            precision = data[i + 4];
            rows = (data[i + 5] << 8) | data[i + 6];
            columns = (data[i + 7] << 8) | data[i + 8];
            components = data[i + 9];
            lossless = marker == 0xC3;
            return true;
        }
        i += 2 + length;
    }
    return false;
}

/* A JPEG that libjpeg can't decode (12/16-bit, lossless), through DCMTK's codecs. */
static bool decodeJpegDcmtk(const std::vector<Uint8> &data, Image &image, std::string &error)
{
    int precision = 0, rows = 0, columns = 0, components = 0;
    bool lossless = false;
    if (!jpegFrame(data, precision, rows, columns, components, lossless))
    {
        error = "Not a JPEG image";
        return false;
    }
    E_TransferSyntax xfer = lossless ? EXS_JPEGProcess14SV1 : (precision > 8 ? EXS_JPEGProcess2_4 : EXS_JPEGProcess1);
    DcmDataset ds;
    ds.putAndInsertUint16(DCM_Rows, (Uint16) rows);
    ds.putAndInsertUint16(DCM_Columns, (Uint16) columns);
    ds.putAndInsertUint16(DCM_SamplesPerPixel, (Uint16) components);
    ds.putAndInsertUint16(DCM_BitsAllocated, precision > 8 ? 16 : 8);
    ds.putAndInsertUint16(DCM_BitsStored, (Uint16) precision);
    ds.putAndInsertUint16(DCM_HighBit, (Uint16) (precision - 1));
    ds.putAndInsertUint16(DCM_PixelRepresentation, 0);
    ds.putAndInsertString(DCM_PhotometricInterpretation, components == 1 ? "MONOCHROME2" : "RGB");
    if (components > 1)
        ds.putAndInsertUint16(DCM_PlanarConfiguration, 0);
    std::vector<Uint8> even(data);
    if (even.size() % 2)
        even.push_back(0);
    DcmPixelSequence *sequence = new DcmPixelSequence(DCM_PixelSequenceTag);
    sequence->insert(new DcmPixelItem(DCM_PixelItemTag));
    DcmOffsetList offsets;
    sequence->storeCompressedFrame(offsets, &even[0], (Uint32) even.size(), 0);
    DcmPixelData *pixels = new DcmPixelData(DCM_PixelData);
    pixels->putOriginalRepresentation(xfer, NULL, sequence);
    ds.insert(pixels, OFTrue);
    if (ds.chooseRepresentation(EXS_LittleEndianExplicit, NULL).bad())
    {
        error = "DCMTK could not decode the JPEG image";
        return false;
    }
    image.lossy = !lossless;
    return pixelsOf(&ds, image, 1, error);
}

static bool decodeJpeg(const std::vector<Uint8> &data, Image &image, int scale, std::string &error)
{
    return decodeJpegLib(data, image, scale, error) || decodeJpegDcmtk(data, image, error);
}

/* The bytes of the first frame of an encapsulated pixel sequence: its fragments after the offset table. */
static bool frameBytes(DcmDataset *ds, std::vector<Uint8> &out)
{
    DcmElement *e = NULL;
    DcmPixelSequence *sequence = NULL;
    if (ds->findAndGetElement(DCM_PixelData, e).bad()
        || ((DcmPixelData *) e)->getEncapsulatedRepresentation(ds->getOriginalXfer(), NULL, sequence).bad() || sequence == NULL)
        return false;
    out.clear();
    for (unsigned long i = 1; i < sequence->card(); i++)
    {
        DcmPixelItem *item = NULL;
        Uint8 *bytes = NULL;
        if (sequence->getItem(item, i).bad() || item->getUint8Array(bytes).bad() || bytes == NULL)
            break;
        out.insert(out.end(), bytes, bytes + item->getLength());
    }
    return !out.empty();
}

/* Decodes a compressed DICOM file's frame; JPEG 2000 goes to OpenJPEG, the rest to DCMTK. */
static bool decodeDicom(DcmFileFormat &ff, Image &image, int frame, std::string &error)
{
    DcmDataset *ds = ff.getDataset();
    E_TransferSyntax xfer = ds->getOriginalXfer();
    bool jpeg = xfer == EXS_JPEGProcess1 || xfer == EXS_JPEGProcess2_4 || xfer == EXS_JPEGProcess14 || xfer == EXS_JPEGProcess14SV1;
    if (xfer == EXS_JPEG2000 || xfer == EXS_JPEG2000LosslessOnly || jpeg)
    {
        std::vector<Uint8> bytes;
        if (!frameBytes(ds, bytes) || !(jpeg ? decodeJpeg(bytes, image, 1, error) : decodeJpeg2000(bytes, image, 1, error)))
            return false;
        OFString photometric;
        if (ds->findAndGetOFString(DCM_PhotometricInterpretation, photometric).good() && image.samples == 1)
            image.photometric = photometric.c_str();
        image.lossy = xfer == EXS_JPEG2000 || xfer == EXS_JPEGProcess1 || xfer == EXS_JPEGProcess2_4;
        return true;
    }
    if (DcmXfer(xfer).isEncapsulated() && ds->chooseRepresentation(EXS_LittleEndianExplicit, NULL).bad())
    {
        error = std::string("No decoder for transfer syntax ") + DcmXfer(xfer).getXferName();
        return false;
    }
    image.lossy = DcmXfer(xfer).isEncapsulated() && xfer != EXS_RLELossless && xfer != EXS_JPEGProcess14SV1 && xfer != EXS_JPEGProcess14;
    return pixelsOf(ds, image, frame, error);
}

/* Puts a decoded image as the uncompressed pixel data of a data set. */
static void putImage(DcmDataset *ds, const Image &image)
{
    ds->putAndInsertUint16(DCM_SamplesPerPixel, (Uint16) image.samples);
    ds->putAndInsertString(DCM_PhotometricInterpretation, image.photometric.c_str());
    if (image.samples > 1)
        ds->putAndInsertUint16(DCM_PlanarConfiguration, 0);
    else
        ds->findAndDeleteElement(DCM_PlanarConfiguration);
    ds->putAndInsertUint16(DCM_Rows, (Uint16) image.rows);
    ds->putAndInsertUint16(DCM_Columns, (Uint16) image.columns);
    ds->putAndInsertUint16(DCM_BitsAllocated, (Uint16) image.bitsAllocated);
    ds->putAndInsertUint16(DCM_BitsStored, (Uint16) image.bitsStored);
    ds->putAndInsertUint16(DCM_HighBit, (Uint16) (image.bitsStored - 1));
    ds->putAndInsertUint16(DCM_PixelRepresentation, image.isSigned ? 1 : 0);
    ds->findAndDeleteElement(DCM_NumberOfFrames);
    delete ds->remove(DCM_PixelData);
    DcmPixelData *pixels = new DcmPixelData(DcmTag(DCM_PixelData, image.bitsAllocated > 8 ? EVR_OW : EVR_OB));
    if (image.bitsAllocated > 8)
        pixels->putUint16Array((const Uint16 *) &image.pixels[0], (unsigned long) image.pixels.size() / 2);
    else
        pixels->putUint8Array(&image.pixels[0], (unsigned long) image.pixels.size());
    ds->insert(pixels, OFTrue);
}

/* Decodes bytes of an image type; the DICOM type reads a whole file. */
static bool decodeBytes(const std::vector<Uint8> &data, int imageType, DcmDataset *header, int frame, int scale, Image &image, std::string &error)
{
    switch (imageType)
    {
        case IMAGETYPE_JPEG:
            return decodeJpeg(data, image, scale, error);
        case IMAGETYPE_JPEG2000:
        case IMAGETYPE_JPEG2000LL:
            return decodeJpeg2000(data, image, scale, error);
        case IMAGETYPE_RAW:
        {
            if (header == NULL || !pixelsOf(header, image, 1, error) || image.pixels.size() > data.size())
            {
                Uint16 rows = 0, columns = 0, allocated = 8;
                if (header == NULL)
                    return false;
                header->findAndGetUint16(DCM_Rows, rows);
                header->findAndGetUint16(DCM_Columns, columns);
                header->findAndGetUint16(DCM_BitsAllocated, allocated);
                image.rows = rows;
                image.columns = columns;
                image.bitsAllocated = allocated;
                image.bitsStored = allocated;
            }
            image.pixels.assign(data.begin(), data.end());
            error.clear();
            return image.rows > 0;
        }
        case IMAGETYPE_DICOM:
        {
            DcmFileFormat ff;
            OFCondition c = readDicom(data, ff);
            if (c.bad())
            {
                error = std::string("Not a DICOM file: ") + c.text();
                return false;
            }
            return decodeDicom(ff, image, frame, error);
        }
        case IMAGETYPE_AWARE:
            error = "Aware images are not supported: no decoder";
            return false;
        case IMAGETYPE_LURATECH:
            error = "LuraTech images are not supported: no decoder";
            return false;
        default:
            error = "Invalid image type";
            return false;
    }
}

// ---------------------------------------------------------------- Java helpers

/* The whole content of a SeekableFileInputStream (or any RandomAccessFile-like stream). */
static bool readStream(JNIEnv *env, jobject in, std::vector<Uint8> &out)
{
    jclass cls = env->GetObjectClass(in);
    jmethodID length = env->GetMethodID(cls, "length", "()J");
    jmethodID seek = env->GetMethodID(cls, "seek", "(J)V");
    jmethodID read = env->GetMethodID(cls, "read", "([BII)I");
    if (length == NULL || seek == NULL || read == NULL)
        return false;
    jlong size = env->CallLongMethod(in, length);
    env->CallVoidMethod(in, seek, (jlong) 0);
    if (env->ExceptionCheck() || size <= 0)
        return false;
    out.resize((size_t) size);
    jbyteArray buffer = env->NewByteArray(65536);
    size_t position = 0;
    while (position < out.size())
    {
        jint n = env->CallIntMethod(in, read, buffer, 0, 65536);
        if (env->ExceptionCheck() || n <= 0)
            break;
        env->GetByteArrayRegion(buffer, 0, n, (jbyte *) &out[position]);
        position += n;
    }
    env->DeleteLocalRef(buffer);
    out.resize(position);
    return !env->ExceptionCheck() && position > 0;
}

static void setResult(JNIEnv *env, jobject result, int code, int systemError, const std::string &message)
{
    if (result == NULL)
        return;
    if (env->ExceptionCheck())
        env->ExceptionClear();
    jclass cls = env->GetObjectClass(result);
    env->SetIntField(result, env->GetFieldID(cls, "DLResultCode", "I"), code);
    env->SetIntField(result, env->GetFieldID(cls, "SystemError", "I"), systemError);
    env->SetObjectField(result, env->GetFieldID(cls, "Message", "Ljava/lang/String;"), env->NewStringUTF(message.c_str()));
}

/* Sets a renderable's attributes from a decoded image and moves its pixels in. */
static void fill(Renderable *r, Image &image, size_t compressedSize, int scale)
{
    r->rows = image.rows;
    r->columns = image.columns;
    r->samplesPerPixel = image.samples;
    r->bitsAllocated = (short) image.bitsAllocated;
    r->bitsStored = (short) image.bitsStored;
    r->highBit = (short) (image.bitsStored - 1);
    r->isSigned = image.isSigned;
    r->lossy = image.lossy;
    r->photometric = pitOf(image.photometric);
    r->littleEndian = gLocalByteOrder == EBO_LittleEndian;
    r->planar = false;
    r->scaleFactor = (short) (scale > 1 ? scale : 1);
    r->compressionRatio = compressedSize ? (int) (image.pixels.size() / compressedSize) : 0;
    r->pixels.swap(image.pixels);
}

static Renderable *renderableOf(Image &image, double seconds, size_t compressedSize, int scale)
{
    Renderable *r = new Renderable();
    fill(r, image, compressedSize, scale);
    r->totalTime = r->pixelTime = seconds;
    return r;
}

static jobject newRenderable(JNIEnv *env, Renderable *r)
{
    jclass cls = env->FindClass("com/torvodor/decompression/Renderable");
    return env->NewObject(cls, env->GetMethodID(cls, "<init>", "(JZ)V"), (jlong) r, JNI_TRUE);
}

static double since(std::chrono::steady_clock::time_point start)
{
    return std::chrono::duration<double>(std::chrono::steady_clock::now() - start).count();
}

static int scaleOf(JNIEnv *env, jobject self)
{
    jmethodID get = env->GetMethodID(env->GetObjectClass(self), "getScaleFactor", "()I");
    return get ? env->CallIntMethod(self, get) : 1;
}

// ---------------------------------------------------------------- NDecompressor

extern "C" {

JNIEXPORT jboolean JNICALL Java_com_torvodor_decompression_NDecompressor_decodeOrtho(JNIEnv *env, jobject, jobject in, jint imageType, jboolean,
    jlong ddoHandle, jstring demographicsFile, jint frameNumber, jobject result)
{
    initDcmtk();
    Ddo *d = handle<Ddo>(ddoHandle, K_DDO);
    std::vector<Uint8> data;
    std::string error;
    if (d == NULL || !readStream(env, in, data))
    {
        setResult(env, result, 1, 0, "Invalid data object or unreadable image stream");
        return JNI_FALSE;
    }
    Image image;
    if (demographicsFile != NULL)
    {
        std::string demo = jstr(env, demographicsFile);
        OFCondition c = d->ff.loadFile(demo.c_str());
        if (c.bad())
        {
            setResult(env, result, 2, 0, "Cannot load the demographics file " + demo + ": " + c.text());
            return JNI_FALSE;
        }
        dataset(d)->loadAllDataIntoMemory();
        delete dataset(d)->remove(DCM_PixelData);
        if (!decodeBytes(data, imageType, dataset(d), frameNumber, 1, image, error))
        {
            setResult(env, result, 3, 0, error);
            return JNI_FALSE;
        }
    }
    else
    {
        OFCondition c = readDicom(data, d->ff);
        if (c.bad() || !decodeDicom(d->ff, image, frameNumber, error))
        {
            setResult(env, result, 3, 0, c.bad() ? std::string("Not a DICOM file: ") + c.text() : error);
            return JNI_FALSE;
        }
    }
    putImage(dataset(d), image);
    dataset(d)->removeAllButOriginalRepresentations();
    d->inputXfer = EXS_LittleEndianExplicit;
    d->endian = 1;
    setResult(env, result, 0, 0, "");
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL Java_com_torvodor_decompression_NDecompressor_decodeSeekableInputStreamToMemory(JNIEnv *env, jobject self, jobject in,
    jlong ddoHandle, jboolean, jint, jint frameNumber, jint scale, jobject result)
{
    initDcmtk();
    auto start = std::chrono::steady_clock::now();
    std::vector<Uint8> data;
    if (!readStream(env, in, data) || data.size() < 4)
    {
        setResult(env, result, 1, 0, "Unreadable image stream");
        return NULL;
    }
    int imageType = (data[0] == 0xFF && data[1] == 0xD8) ? IMAGETYPE_JPEG
        : ((data[0] == 0xFF && data[1] == 0x4F) || (data.size() > 8 && memcmp(&data[4], "jP  ", 4) == 0)) ? IMAGETYPE_JPEG2000 : IMAGETYPE_DICOM;
    Ddo *d = handle<Ddo>(ddoHandle, K_DDO);
    Image image;
    std::string error;
    if (!decodeBytes(data, imageType, d ? dataset(d) : NULL, frameNumber, scale, image, error))
    {
        setResult(env, result, 3, 0, error);
        return NULL;
    }
    setResult(env, result, 0, 0, "");
    return newRenderable(env, renderableOf(image, since(start), data.size(), scale));
}

JNIEXPORT jobject JNICALL Java_com_torvodor_decompression_NDecompressor_decodeInputBufferQueueToMemory(JNIEnv *env, jobject self, jobject queue,
    jlong ddoHandle, jint imageType, jboolean, jint frameNumber, jobject result)
{
    initDcmtk();
    auto start = std::chrono::steady_clock::now();
    jclass queueClass = env->GetObjectClass(queue);
    jmethodID get = env->GetMethodID(queueClass, "get", "()Lcom/torvodor/util/InputBuffer;");
    jmethodID completed = env->GetMethodID(queueClass, "completed", "(Lcom/torvodor/util/InputBuffer;)V");
    jclass bufferClass = env->FindClass("com/torvodor/util/ByteArrayInputBuffer");
    jmethodID getArray = env->GetMethodID(bufferClass, "getArray", "()[B");
    jmethodID available = env->GetMethodID(bufferClass, "getBytesAvailable", "()I");
    std::vector<Uint8> data;
    while (true)
    {
        jobject buffer = env->CallObjectMethod(queue, get);
        if (env->ExceptionCheck())
        {
            setResult(env, result, 1, 0, "Reading the input buffer queue was interrupted");
            return NULL;
        }
        if (buffer == NULL)
            break;
        jbyteArray array = (jbyteArray) env->CallObjectMethod(buffer, getArray);
        jint n = env->CallIntMethod(buffer, available);
        size_t position = data.size();
        data.resize(position + n);
        if (n > 0)
            env->GetByteArrayRegion(array, 0, n, (jbyte *) &data[position]);
        env->CallVoidMethod(queue, completed, buffer);
        env->DeleteLocalRef(array);
        env->DeleteLocalRef(buffer);
    }
    Ddo *d = handle<Ddo>(ddoHandle, K_DDO);
    int scale = scaleOf(env, self);
    Image image;
    std::string error;
    if (data.empty() || !decodeBytes(data, imageType, d ? dataset(d) : NULL, frameNumber, scale, image, error))
    {
        setResult(env, result, 3, 0, data.empty() ? "No image data" : error);
        return NULL;
    }
    setResult(env, result, 0, 0, "");
    return newRenderable(env, renderableOf(image, since(start), data.size(), scale));
}

JNIEXPORT jboolean JNICALL Java_com_torvodor_decompression_NDecompressor_decodeMultiFrameImageToMemory(JNIEnv *env, jobject, jobject in, jlong ddoHandle,
    jint imageType, jobject result)
{
    initDcmtk();
    Ddo *d = handle<Ddo>(ddoHandle, K_DDO);
    std::vector<Uint8> data;
    if (d == NULL || !readStream(env, in, data))
    {
        setResult(env, result, 1, 0, "Invalid data object or unreadable image stream");
        return JNI_FALSE;
    }
    std::string error;
    Image image;
    if (imageType == IMAGETYPE_DICOM)
    {
        OFCondition c = readDicom(data, d->ff);
        DcmDataset *ds = dataset(d);
        E_TransferSyntax xfer = ds->getOriginalXfer();
        if (c.bad())
        {
            setResult(env, result, 3, 0, std::string("Not a DICOM file: ") + c.text());
            return JNI_FALSE;
        }
        if (xfer == EXS_JPEG2000 || xfer == EXS_JPEG2000LosslessOnly)
        {
            /* one fragment a frame, each through OpenJPEG */
            DcmElement *e = NULL;
            DcmPixelSequence *sequence = NULL;
            ds->findAndGetElement(DCM_PixelData, e);
            if (e == NULL || ((DcmPixelData *) e)->getEncapsulatedRepresentation(xfer, NULL, sequence).bad() || sequence == NULL)
            {
                setResult(env, result, 3, 0, "No encapsulated pixel data");
                return JNI_FALSE;
            }
            std::vector<Uint8> frames;
            int count = 0;
            for (unsigned long i = 1; i < sequence->card(); i++, count++)
            {
                DcmPixelItem *item = NULL;
                Uint8 *bytes = NULL;
                if (sequence->getItem(item, i).bad() || item->getUint8Array(bytes).bad() || bytes == NULL)
                    break;
                std::vector<Uint8> fragment(bytes, bytes + item->getLength());
                if (!decodeJpeg2000(fragment, image, 1, error))
                {
                    setResult(env, result, 3, 0, error);
                    return JNI_FALSE;
                }
                frames.insert(frames.end(), image.pixels.begin(), image.pixels.end());
            }
            image.pixels.swap(frames);
            putImage(ds, image);
            ds->putAndInsertString(DCM_NumberOfFrames, std::to_string(count).c_str());
            ds->removeAllButCurrentRepresentations();
        }
        else if (ds->chooseRepresentation(EXS_LittleEndianExplicit, NULL).bad())
        {
            setResult(env, result, 3, 0, "No decoder for the transfer syntax");
            return JNI_FALSE;
        }
        else
            ds->removeAllButCurrentRepresentations();
    }
    else
    {
        if (!decodeBytes(data, imageType, dataset(d), 1, 1, image, error))
        {
            setResult(env, result, 3, 0, error);
            return JNI_FALSE;
        }
        putImage(dataset(d), image);
    }
    d->inputXfer = EXS_LittleEndianExplicit;
    d->endian = 1;
    setResult(env, result, 0, 0, "");
    return JNI_TRUE;
}

/* Reports the Psot of the last tile-part when it is 0 ("up to EOC") as the 4 bytes to write. */
JNIEXPORT jboolean JNICALL Java_com_torvodor_decompression_NDecompressor_checkTilePartHeader(JNIEnv *env, jobject, jstring filename, jobject info)
{
    std::vector<Uint8> data;
    if (!readFile(jstr(env, filename), data))
        return JNI_FALSE;
    size_t start = 0;
    while (start + 1 < data.size() && !(data[start] == 0xFF && data[start + 1] == 0x4F))
        start++;
    if (start + 1 >= data.size())
        return JNI_FALSE;
    jmethodID set = env->GetMethodID(env->GetObjectClass(info), "setForModification", "(J[B)V");
    size_t eoc = data.size();
    for (size_t i = data.size() - 2; i > start; i--)
        if (data[i] == 0xFF && data[i + 1] == 0xD9)
        {
            eoc = i;
            break;
        }
    for (size_t i = start + 2; i + 12 <= data.size();)
    {
        if (data[i] != 0xFF)
            break;
        size_t length = ((size_t) data[i + 2] << 8) | data[i + 3];
        if (data[i + 1] == 0x90)
        {
            Uint32 psot = ((Uint32) data[i + 6] << 24) | ((Uint32) data[i + 7] << 16) | ((Uint32) data[i + 8] << 8) | data[i + 9];
            if (psot == 0)
            {
                Uint32 actual = (Uint32) (eoc - i);
                jbyteArray value = env->NewByteArray(4);
                jbyte bytes[4] = {(jbyte) (actual >> 24), (jbyte) (actual >> 16), (jbyte) (actual >> 8), (jbyte) actual};
                env->SetByteArrayRegion(value, 0, 4, bytes);
                env->CallVoidMethod(info, set, (jlong) (i + 6), value);
                break;
            }
            i += psot;
            continue;
        }
        if (data[i + 1] == 0x93 || data[i + 1] == 0xD9)
            break;
        i += 2 + length;
    }
    return JNI_TRUE;
}

/* Marks the data object as reconstituted from a compressed image: TORVODOR0 offset 0x19. */
JNIEXPORT jboolean JNICALL Java_com_torvodor_decompression_NDecompressor_markReconstituted(JNIEnv *, jobject, jlong ddoHandle)
{
    Ddo *d = handle<Ddo>(ddoHandle, K_DDO);
    if (d == NULL)
        return JNI_FALSE;
    DcmTagKey key = privateTag(dataset(d), "TORVODOR0", 0x0023, 0x19, true);
    return (key != DCM_UndefinedTagKey && dataset(d)->putAndInsertUint16(DcmTag(key, EVR_US), 1).good()) ? JNI_TRUE : JNI_FALSE;
}

// ---------------------------------------------------------------- Renderable

#define R(h) handle<Renderable>(h, K_RENDERABLE)
#define RFIELD(NAME, FIELD, JT)                                                                                          \
    JNIEXPORT JT JNICALL Java_com_torvodor_decompression_Renderable_nativeGet##NAME(JNIEnv *, jclass, jlong h)             \
    { Renderable *r = R(h); return r ? (JT) r->FIELD : 0; }                                                              \
    JNIEXPORT void JNICALL Java_com_torvodor_decompression_Renderable_nativeSet##NAME(JNIEnv *, jclass, jlong h, JT v)     \
    { Renderable *r = R(h); if (r) r->FIELD = v; }

RFIELD(BitsAllocated, bitsAllocated, jshort)
RFIELD(BitsStored, bitsStored, jshort)
RFIELD(HighBit, highBit, jshort)
RFIELD(ScaleFactor, scaleFactor, jshort)
RFIELD(Rows, rows, jint)
RFIELD(Columns, columns, jint)
RFIELD(CompressionRatio, compressionRatio, jint)
RFIELD(PixelAspectRatioHorizontal, parH, jint)
RFIELD(PixelAspectRatioVertical, parV, jint)
RFIELD(SamplesPerPixel, samplesPerPixel, jint)
RFIELD(PhotometricInterpretation, photometric, jint)
RFIELD(LossyImageCompression, lossy, jboolean)
RFIELD(Signed, isSigned, jboolean)

#define PIT(NAME, VALUE) \
    JNIEXPORT jint JNICALL Java_com_torvodor_decompression_Renderable_nativeGetPit##NAME(JNIEnv *, jclass) { return VALUE; }
PIT(Invalid, PIT_INVALID)
PIT(Monochrome1, PIT_MONOCHROME1)
PIT(Monochrome2, PIT_MONOCHROME2)
PIT(Rgb, PIT_RGB)
PIT(PaletteColor, PIT_PALETTE)
PIT(YbrFull, PIT_YBR_FULL)
PIT(YbrFull422, PIT_YBR_FULL_422)
PIT(YbrPartial422, PIT_YBR_PARTIAL_422)
PIT(YbrPartial420, PIT_YBR_PARTIAL_420)
PIT(YbrIct, PIT_YBR_ICT)
PIT(YbrRct, PIT_YBR_RCT)

JNIEXPORT jlong JNICALL Java_com_torvodor_decompression_Renderable_nativeCreateRenderable(JNIEnv *, jclass)
{
    return (jlong) new Renderable();
}

JNIEXPORT void JNICALL Java_com_torvodor_decompression_Renderable_nativeDeleteRenderable(JNIEnv *, jclass, jlong h)
{
    Renderable *r = R(h);
    if (r != NULL)
    {
        r->kind = 0;
        delete r;
    }
}

JNIEXPORT jint JNICALL Java_com_torvodor_decompression_Renderable_nativeGetIOBufferSize(JNIEnv *, jclass)
{
    return ioBufferSize;
}

JNIEXPORT void JNICALL Java_com_torvodor_decompression_Renderable_nativeSetIOBufferSize(JNIEnv *, jclass, jint size)
{
    ioBufferSize = size;
}

JNIEXPORT void JNICALL Java_com_torvodor_decompression_Renderable_nativeSetPixelDataLittleEndian(JNIEnv *, jclass, jlong h, jboolean v)
{
    if (Renderable *r = R(h))
        r->littleEndian = v;
}

JNIEXPORT void JNICALL Java_com_torvodor_decompression_Renderable_nativeSetPlanarConfiguration(JNIEnv *, jclass, jlong h, jboolean v)
{
    if (Renderable *r = R(h))
        r->planar = v;
}

JNIEXPORT jlong JNICALL Java_com_torvodor_decompression_Renderable_nativeGetPixelDataSize(JNIEnv *, jclass, jlong h)
{
    Renderable *r = R(h);
    return r ? (jlong) r->pixels.size() : 0;
}

static size_t requiredSize(Renderable *r)
{
    return (size_t) r->rows * r->columns * (r->samplesPerPixel > 0 ? r->samplesPerPixel : 1) * ((r->bitsAllocated + 7) / 8);
}

JNIEXPORT jlong JNICALL Java_com_torvodor_decompression_Renderable_nativeGetRequiredPixelDataBufferSize(JNIEnv *, jclass, jlong h)
{
    Renderable *r = R(h);
    return (r == NULL || !r->pixels.empty()) ? 0 : (jlong) requiredSize(r);
}

JNIEXPORT void JNICALL Java_com_torvodor_decompression_Renderable_nativeAllocatePixelData(JNIEnv *, jclass, jlong h)
{
    Renderable *r = R(h);
    if (r != NULL && r->pixels.empty())
    {
        auto start = std::chrono::steady_clock::now();
        r->pixels.resize(requiredSize(r));
        r->allocateTime = since(start);
    }
}

static const char MAGIC[8] = {'T', 'V', 'R', 'E', 'N', 'D', 'R', '1'};

/* The stand-in's own Renderable file: magic, 16 little-endian int32 fields, then the pixels. */
static bool loadRenderable(Renderable *r, const std::vector<Uint8> &data)
{
    if (data.size() < 8 + 16 * 4 || memcmp(&data[0], MAGIC, 8) != 0)
        return false;
    Sint32 f[16];
    for (int i = 0; i < 16; i++)
        f[i] = (Sint32) (data[8 + 4 * i] | (data[9 + 4 * i] << 8) | (data[10 + 4 * i] << 16) | ((Uint32) data[11 + 4 * i] << 24));
    r->bitsAllocated = f[0]; r->bitsStored = f[1]; r->highBit = f[2]; r->scaleFactor = f[3];
    r->rows = f[4]; r->columns = f[5]; r->samplesPerPixel = f[6]; r->photometric = f[7];
    r->compressionRatio = f[8]; r->parH = f[9]; r->parV = f[10];
    r->lossy = f[11]; r->isSigned = f[12]; r->littleEndian = f[13]; r->planar = f[14];
    size_t size = (size_t) f[15];
    if (data.size() < 8 + 64 + size)
        return false;
    r->pixels.assign(data.begin() + 72, data.begin() + 72 + size);
    return true;
}

static jboolean loadFile(JNIEnv *env, jlong h, jstring filename, int scale)
{
    Renderable *r = R(h);
    if (r == NULL)
        return JNI_FALSE;
    initDcmtk();
    auto start = std::chrono::steady_clock::now();
    std::string path = jstr(env, filename);
    std::vector<Uint8> data;
    if (!readFile(path, data))
    {
        throwException(env, "java/io/IOException", "Cannot read " + path);
        return JNI_FALSE;
    }
    r->headerTime = since(start);
    std::lock_guard<std::mutex> guard(r->lock);
    if (loadRenderable(r, data))
    {
        r->totalTime = since(start);
        return JNI_TRUE;
    }
    int imageType = IMAGETYPE_INVALID;
    if (data.size() > 2 && data[0] == 0xFF && data[1] == 0xD8)
        imageType = IMAGETYPE_JPEG;
    else if ((data.size() > 4 && data[0] == 0xFF && data[1] == 0x4F) || (data.size() > 8 && memcmp(&data[4], "jP  ", 4) == 0))
        imageType = IMAGETYPE_JPEG2000;
    else if (data.size() > 132 && memcmp(&data[128], "DICM", 4) == 0)
        imageType = IMAGETYPE_DICOM;
    Image image;
    std::string error;
    if (imageType == IMAGETYPE_INVALID || !decodeBytes(data, imageType, NULL, 1, scale, image, error))
        return JNI_FALSE;
    fill(r, image, data.size(), scale);
    r->pixelTime = since(start) - r->headerTime;
    r->totalTime = since(start);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_torvodor_decompression_Renderable_nativeLoadFromFile__JLjava_lang_String_2(JNIEnv *env, jclass, jlong h, jstring filename)
{
    return loadFile(env, h, filename, 1);
}

JNIEXPORT jboolean JNICALL Java_com_torvodor_decompression_Renderable_nativeLoadFromFile__JLjava_lang_String_2S(JNIEnv *env, jclass, jlong h, jstring filename, jshort scale)
{
    return loadFile(env, h, filename, scale);
}

static void saveFile(JNIEnv *env, Renderable *r, const std::string &path)
{
    Sint32 f[16] = {r->bitsAllocated, r->bitsStored, r->highBit, r->scaleFactor, r->rows, r->columns, r->samplesPerPixel, r->photometric,
        r->compressionRatio, r->parH, r->parV, r->lossy, r->isSigned, r->littleEndian, r->planar, (Sint32) r->pixels.size()};
    std::vector<Uint8> data(MAGIC, MAGIC + 8);
    for (int i = 0; i < 16; i++)
        for (int b = 0; b < 4; b++)
            data.push_back((Uint8) ((Uint32) f[i] >> (8 * b)));
    data.insert(data.end(), r->pixels.begin(), r->pixels.end());
    FILE *out = fopen(path.c_str(), "wb");
    bool ok = out != NULL && fwrite(&data[0], 1, data.size(), out) == data.size();
    if (out != NULL)
        ok = (fclose(out) == 0) && ok;
    if (!ok)
        throwException(env, "java/io/IOException", "Cannot write " + path);
}

JNIEXPORT void JNICALL Java_com_torvodor_decompression_Renderable_nativeSaveToFile(JNIEnv *env, jclass, jlong h, jstring filename)
{
    Renderable *r = R(h);
    if (r == NULL)
        throwException(env, "java/io/IOException", "Invalid renderable");
    else
        saveFile(env, r, jstr(env, filename));
}

JNIEXPORT void JNICALL Java_com_torvodor_decompression_Renderable_nativeSaveToFileLocked(JNIEnv *env, jclass, jlong h, jstring filename)
{
    Renderable *r = R(h);
    if (r == NULL)
    {
        throwException(env, "java/io/IOException", "Invalid renderable");
        return;
    }
    std::lock_guard<std::mutex> guard(r->lock);
    saveFile(env, r, jstr(env, filename));
}

JNIEXPORT jdouble JNICALL Java_com_torvodor_decompression_Renderable_nativeGetTotalTimeTakenToLoad(JNIEnv *, jclass, jlong h)
{ Renderable *r = R(h); return r ? r->totalTime : 0; }
JNIEXPORT jdouble JNICALL Java_com_torvodor_decompression_Renderable_nativeGetTimeTakenToLoadHeader(JNIEnv *, jclass, jlong h)
{ Renderable *r = R(h); return r ? r->headerTime : 0; }
JNIEXPORT jdouble JNICALL Java_com_torvodor_decompression_Renderable_nativeGetTimeTakenToLoadPixelData(JNIEnv *, jclass, jlong h)
{ Renderable *r = R(h); return r ? r->pixelTime : 0; }
JNIEXPORT jdouble JNICALL Java_com_torvodor_decompression_Renderable_nativeGetTimeTakenToAllocateMemmory(JNIEnv *, jclass, jlong h)
{ Renderable *r = R(h); return r ? r->allocateTime : 0; }

} // extern "C"
