/*
 * Checked exception with a message, thrown when an image cannot be decoded; the command-line
 * converter exits with status 1 on it.
 */
package com.zebra.ds.ImageConverter;

public class ImageDecodingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ImageDecodingException(String msg) {
        super(msg);
    }
}
