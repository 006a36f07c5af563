package com.zebra.ds.webdriver.core.driver.responses;

import com.zebra.ds.webdriver.lib.conversion.FormatConversionResultI;

import java.nio.charset.StandardCharsets;

/**
 * Serialised by toJson() as data, width, height, storageLocation and nextAction.
 */
public class FormatConversionResponse extends JSONResponse {
    FormatConversionResultI result;

    public FormatConversionResponse(FormatConversionResultI result) {
        this.result = result;
    }

    /**
     * The converted bytes as text, one character a byte, so binary data keeps every byte.
     */
    public String getData() {
        return result.getData() == null ? null : new String(result.getData(), StandardCharsets.ISO_8859_1);
    }

    public int getWidth() {
        return result.getWidth();
    }

    public int getHeight() {
        return result.getHeight();
    }

    public String getStorageLocation() {
        return result.getStorageLocation();
    }

    public FormatConversionResultI.NextAction getNextAction() {
        return result.getNextAction();
    }
}
