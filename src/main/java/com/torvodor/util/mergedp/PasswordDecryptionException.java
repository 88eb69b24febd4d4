package com.torvodor.util.mergedp;

/**
 * Thrown when a protected password can't be decrypted.
 */
public class PasswordDecryptionException extends Exception
{
    /**
     * A checked exception, so callers must catch or declare a failed decryption.
     */
    private static final long serialVersionUID = 1L;

    public PasswordDecryptionException(String theMessage)
    {
        super(theMessage);
    }
}
