/*
 * Runs a fixed sequence of conversions on zebra.bmp and zebra.pdf in the working directory and
 * writes each result to its own file. Settings made on one ZebraImage object are never reset, so
 * each encoding uses every setting applied to that object before it. The first failure prints its
 * stack trace and skips all the remaining outputs.
 */
package com.zebra.ds.ImageConverter;

import java.io.IOException;
import java.lang.instrument.IllegalClassFormatException;

public class Demo {

    public static void main(String[] args) throws IOException, UnknownImageTypeException {
        try {
            //load bmp image
            ZebraImage zebraImage = ZebraImage.LoadImageFromFile("zebra.bmp");

            // ZPL printer tests
            zebraImage.setAutoGeneratingHeader(true);

            //scale image
            zebraImage.scale(0.75f);
            // The 0.75 scale and the auto header set above apply to this encoding and to every
            // later one of the same object.
            byte[] encodedImageBuffer = zebraImage.encodeToMonochromeWithZPL();
            ZebraImage.WriteImageToFile("converted_bmp_image_label.ZPL", encodedImageBuffer);

            //ZPL as ASCII string
            encodedImageBuffer = zebraImage.encodeToMonochromeWithZPLAsASCII();
            ZebraImage.WriteImageToFile("converted_bmp_image_label_ASCII.ZPL", encodedImageBuffer);

            //encode without dithering
            zebraImage.setShouldDither(false);
            // Dithering stays off from here on for this object.
            encodedImageBuffer = zebraImage.encodeToMonochromeWithZPL();
            ZebraImage.WriteImageToFile("threshold_bmp_image_label.ZPL", encodedImageBuffer);

            //invert colors
            zebraImage.setShouldInvertColor(true);
            // Dithering is still off, so this output is both thresholded and inverted; the CPCL
            // and KPL outputs below inherit both settings.
            encodedImageBuffer = zebraImage.encodeToMonochromeWithZPL();
            ZebraImage.WriteImageToFile("inverted_bmp_image_label.ZPL", encodedImageBuffer);

            //CPCL printer test
            encodedImageBuffer = zebraImage.encodeToMonochromeWithCPCL();
            ZebraImage.WriteImageToFile("converted_bmp_image_label.LBL", encodedImageBuffer);

            //KPL printer test
            encodedImageBuffer = zebraImage.encodeToMonochromeWithKPL(Alignment.CENTER,80);
            ZebraImage.WriteImageToFile("converted_bmp_image_label.KPL", encodedImageBuffer);

            //Load pdf converted to an image, page 1
            zebraImage = ZebraImage.LoadImageFromFile("zebra.pdf");
            zebraImage.scale(0.5f);
            zebraImage.setAutoGeneratingHeader(true);
            encodedImageBuffer = zebraImage.encodeToMonochromeWithZPL();
            //write zpl image
            ZebraImage.WriteImageToFile("converted_pdf_page1_label.ZPL", encodedImageBuffer);
            encodedImageBuffer = zebraImage.encodeToMonochromeWithZPLAsASCII();
            ZebraImage.WriteImageToFile("converted_pdf_page1_label_ascii.ZPL", encodedImageBuffer);


            //Load pdf converted to an image, page 2
            zebraImage = ZebraImage.LoadImageFromPDF("zebra.pdf",2);
            zebraImage.scale(0.5f);
            zebraImage.setAutoGeneratingHeader(true);
            encodedImageBuffer = zebraImage.encodeToMonochromeWithZPL();
            //write zpl image
            ZebraImage.WriteImageToFile("converted_pdf_page2_label.ZPL", encodedImageBuffer);

        } catch (ImageDecodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnknownImageTypeException e) {
            e.printStackTrace();
        } catch (IllegalClassFormatException e) {
            e.printStackTrace();
        }
    }
}
