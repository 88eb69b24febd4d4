/*
 * Holds transfer syntax UID constants and maps a file extension, or an image type plus a lossless
 * or lossy choice, to one of them. getTransferSyntaxUIDFromExtension chains the two lookups: the
 * extension picks an ImageType, then that type and the CompressionType pick the UID. isCompressed
 * treats only the implicit LE, explicit LE and explicit BE UIDs as uncompressed.
 */
package com.torvodor.dicomproxy;

/**
 * Constants for DICOM transfer syntax.
 */
public class TransferSyntaxType {
    public static final String TSLEImplicitUID                = "1.2.840.10008.1.2";              /* Default transfer UID */
    public static final String TSLEExplicitUID                = "1.2.840.10008.1.2.1";
    public static final String TSBEExplicitUID                = "1.2.840.10008.1.2.2";            /* Explicit VR,BE */
    public static final String TSJPEG50UID                    = "1.2.840.10008.1.2.4.50";         /* Explicit VR, LE */
    public static final String TSJPEG51UID                    = "1.2.840.10008.1.2.4.51";         /* Explicit VR, LE */
    public static final String TSJPEG52UID                    = "1.2.840.10008.1.2.4.52";         /* Explicit VR, LE */
    public static final String TSJPEG53UID                    = "1.2.840.10008.1.2.4.53";         /* Explicit VR, LE */
    public static final String TSJPEG54UID                    = "1.2.840.10008.1.2.4.54";         /* Explicit VR, LE */
    public static final String TSJPEG55UID                    = "1.2.840.10008.1.2.4.55";         /* Explicit VR, LE */
    public static final String TSJPEG56UID                    = "1.2.840.10008.1.2.4.56";         /* Explicit VR, LE */
    public static final String TSJPEG57UID                    = "1.2.840.10008.1.2.4.57";
    public static final String TSJPEG58UID                    = "1.2.840.10008.1.2.4.58";
    public static final String TSJPEG59UID                    = "1.2.840.10008.1.2.4.59";
    public static final String TSJPEG60UID                    = "1.2.840.10008.1.2.4.60";
    public static final String TSJPEG61UID                    = "1.2.840.10008.1.2.4.61";         /* Explicit VR, LE */
    public static final String TSJPEG62UID                    = "1.2.840.10008.1.2.4.62";         /* Explicit VR, LE */
    public static final String TSJPEG63UID                    = "1.2.840.10008.1.2.4.63";         /* Explicit VR, LE */
    public static final String TSJPEG64UID                    = "1.2.840.10008.1.2.4.64";         /* Explicit VR, LE */
    public static final String TSJPEG65UID                    = "1.2.840.10008.1.2.4.65";         /* Explicit VR, LE */
    public static final String TSJPEG66UID                    = "1.2.840.10008.1.2.4.66";         /* Explicit VR, LE */
    public static final String TSJPEG70UID                    = "1.2.840.10008.1.2.4.70";         /* subset of JPEG 14 selection value 1*/
    public static final String TSJPEGLSUID                    = "1.2.840.10008.1.2.4.80";         /* Explicit VR, LE */
    public static final String TSJPEGNLSUID                   = "1.2.840.10008.1.2.4.81";         /* Explicit VR, LE */
    public static final String TSJPEG2KLosslessUID            = "1.2.840.10008.1.2.4.90";         /* Explicit VR, LE */
    public static final String TSJPEG2KUID                    = "1.2.840.10008.1.2.4.91";         /* Explicit VR, LE */
    public static final String TSDeflatedUID                  = "1.2.840.10008.1.2.1.99";         /* Explicit VR, LE */
    public static final String TSRLEUID                       = "1.2.840.10008.1.2.5";
    /**
     * Serves as the UIDs that getTransferSyntaxUID returns for the AWARE and LURATECH image types.
     */
    public static final String TS_TORVODOR_AWARE_LOSSY          = "1.2.840.113837.1.2.1.100";
    public static final String TS_TORVODOR_AWARE_LOSSLESS       = "1.2.840.113837.1.2.1.101";
    public static final String TS_TORVODOR_LURATECH_LOSSY       = "1.2.840.113837.1.2.2.100";
    public static final String TS_TORVODOR_LURATECH_LOSSLESS    = "1.2.840.113837.1.2.2.101";
        
    /**
     * Lists the formats recognised by getImageTypeFromExtension. Each one has a lossless and a
     * lossy UID in getTransferSyntaxUID.
     */
    public enum ImageType { AWARE, LURATECH, JPEG, JPEG2000 };
    /**
     * Selects which of an image type's two UIDs getTransferSyntaxUID returns.
     */
    public enum CompressionType { LOSSLESS, LOSSY };



    static public boolean isCompressed(String theTransferSyntaxUID)
    {
        // Returns true for anything other than the three uncompressed UIDs, including null,
        // TSDeflatedUID or an unknown string. For example, TSJPEG50UID gives true and
        // TSLEExplicitUID gives false.
        return (!TransferSyntaxType.TSLEImplicitUID.equals(theTransferSyntaxUID) && !TransferSyntaxType.TSLEExplicitUID.equals(theTransferSyntaxUID) && !TransferSyntaxType.TSBEExplicitUID.equals(theTransferSyntaxUID));
    }
    static public ImageType getImageTypeFromExtension(String theFileExtension)
    {
        // Null or empty input raises IllegalArgumentException, while an unknown extension raises a
        // plain RuntimeException below.
        if ((theFileExtension == null) || (theFileExtension.length() == 0))
            throw new IllegalArgumentException("Parameter theFileExtension is null or empty");

        // Lowercasing makes the match case-insensitive, so "JP2" becomes "jp2" and maps to
        // JPEG2000. The extension must be given without a dot, because ".jp2" matches nothing and
        // throws.
        theFileExtension = theFileExtension.toLowerCase();
        if ("jp2".equals(theFileExtension))
            {
                return ImageType.JPEG2000;
            }
        else if ("awd".equals(theFileExtension))
            {
                return ImageType.AWARE;
            }
        else if ("lwf".equals(theFileExtension))
            {
                return ImageType.LURATECH;
            }
        else if ("jpg".equals(theFileExtension))
            {
                return ImageType.JPEG;
            }
        else
            throw new RuntimeException("Unsupported image file extension: " + theFileExtension);
    }

    //\brief Translate from file extension to proper transfer syntax
    //
    //@param theFileExtension file name extension
    //@param theCompressionType
    //@return DICOM transfer syntax UID
    static public String getTransferSyntaxUIDFromExtension(String theFileExtension, CompressionType theCompressionType)
    {
        // An unsupported extension throws in the first lookup before any UID is chosen. For
        // example, ("awd", LOSSY) gives AWARE and then TS_TORVODOR_AWARE_LOSSY.
        return getTransferSyntaxUID(getImageTypeFromExtension(theFileExtension), theCompressionType);
    }

    //\brief Translate from image type to proper transfer syntax
    //
    //@param theImageType image type
    //@param theCompressionType
    //@return DICOM transfer syntax UID
    static public String getTransferSyntaxUID(
            ImageType theImageType,
            CompressionType theCompressionType)
    {
        // A null compression type matches neither inner branch for any image type and falls
        // through to the default at the end.
        if (theImageType == ImageType.JPEG2000)
        {
            if (((theCompressionType == CompressionType.LOSSLESS)))
            {
                return TSJPEG2KLosslessUID;
            }
            else if (((theCompressionType == CompressionType.LOSSY)))
            {
                return TSJPEG2KUID;
            }
        }
        else if (theImageType == ImageType.JPEG)
        {
            // For JPEG, lossless picks TSJPEG70UID and lossy picks TSJPEG50UID. The other formats
            // pair their own lossless and lossy constants the same way.
            if (((theCompressionType == CompressionType.LOSSLESS)))
            {
                return TSJPEG70UID;
            }
            else if (((theCompressionType == CompressionType.LOSSY)))
            {
                return TSJPEG50UID;
            }
        }
        else if (theImageType == ImageType.AWARE)
        {
            if (((theCompressionType == CompressionType.LOSSLESS)))
            {
                return TS_TORVODOR_AWARE_LOSSLESS;
            }
            else if (((theCompressionType == CompressionType.LOSSY)))
            {
                return TS_TORVODOR_AWARE_LOSSY;
            }
        }
        else if (theImageType == ImageType.LURATECH)
        {
            if (((theCompressionType == CompressionType.LOSSLESS)))
            {
                return TS_TORVODOR_LURATECH_LOSSLESS;
            }
            else if (((theCompressionType == CompressionType.LOSSY)))
            {
                return TS_TORVODOR_LURATECH_LOSSY;
            }
        }

        // Reached when theImageType or theCompressionType is null. For example, (null, LOSSY)
        // returns TSLEExplicitUID rather than throwing.
        return TSLEExplicitUID;
    }

}
