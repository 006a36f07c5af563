package com.zebra.ds.ImageConverter;

/**
 * Checked exception for a file that is none of the image types the converter reads.
 */
public class UnknownImageTypeException extends Exception {

    /**
     * Exception is Serializable; a fixed id keeps its serialized form stable across recompiles.
     */
    private static final long serialVersionUID = 1L;

    public UnknownImageTypeException(String msg) {
        super(msg);
    }
}
