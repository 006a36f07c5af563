package com.zebra.ds.webdriver.core;

import static com.zebra.ds.webdriver.core.ServiceFixture.body;
import static com.zebra.ds.webdriver.core.ServiceFixture.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConvertTest {

    static final String PAGE = "http://page.example";
    static byte[] png;

    @BeforeClass
    public static void start() throws Exception {
        ServiceFixture.start();
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 40; x++) {
                image.setRGB(x, y, x < 20 ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
    }

    /**
     * POST /convert with the picture as the multipart "blob" and the request as "json".
     */
    static String convert(String origin, String fileName, byte[] file, JSONObject json) throws Exception {
        String boundary = "----boundary7MA4YWxk";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n" + json + "\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"blob\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
        body.write(file);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes());
        return http("127.0.0.1", "POST", "/convert", origin, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    static JSONObject request(String action, String dataFormat) {
        return new JSONObject().put("fromFormat", "png").put("options", new JSONObject().put("action", action).put("dataFormat", dataFormat));
    }

    static String data(String response) {
        return new JSONObject(body(response)).getString("data");
    }

    @Test
    public void uploadedPngComesBackInEachFormat() throws Exception {
        String ascii = body(convert(PAGE, "label.png", png, request("return", "ascii")));
        JSONObject result = new JSONObject(ascii);
        assertTrue(result.getString("data").startsWith("^FO0,0^GFA,100,100,5,FFFFF00000"));
        assertEquals(40, result.getInt("width"));
        assertEquals("RETURN_TO_CALLER", result.getString("nextAction"));

        assertTrue(data(convert(PAGE, "label.png", png, request("return", "binary"))).startsWith("^FO0,0^GFB,100,100,5,\u00FF\u00FF\u00F0\u0000\u0000"));
        String base64 = data(convert(PAGE, "label.png", png, request("return", "base64")));
        assertTrue(new String(Base64.getDecoder().decode(base64), "ISO-8859-1").startsWith("^FO0,0^GFB,100,100,5,"));

        JSONObject fit = request("return", "ascii");
        fit.getJSONObject("options").put("fitTo", new JSONObject().put("width", 10).put("height", 100));
        JSONObject fitted = new JSONObject(body(convert(PAGE, "label.png", png, fit)));
        assertEquals(10, fitted.getInt("width"));
        assertEquals(5, fitted.getInt("height"));

        assertTrue(data(convert(PAGE, "label.png", png, request("return", "ascii").put("toFormat", "cpcl"))).startsWith("EG 5 20 0 0 FFFFF00000"));
        assertEquals(8 + 80 * 20, data(convert(PAGE, "label.png", png, request("return", "ascii").put("toFormat", "kpl"))).length());
    }

    @Test
    public void printAndStoreSendTheLabelToTheDevice() throws Exception {
        http("GET", "/available", PAGE, null);
        ServiceFixture.takeReceived();
        JSONObject print = request("print", "ascii").put("device", new JSONObject(ServiceFixture.device));
        assertEquals("SEND_TO_DEVICE", new JSONObject(body(convert(PAGE, "label.png", png, print))).getString("nextAction"));
        assertTrue(ServiceFixture.waitForReceived("^XZ").startsWith("^XA^FO0,0^GFA,100,100,5,FFFFF00000"));

        JSONObject store = request("store", "ascii").put("device", new JSONObject(ServiceFixture.device));
        store.getJSONObject("options").put("storageName", "R:LOGO.GRF");
        assertTrue(data(convert(PAGE, "label.png", png, store)).startsWith("~DGR:LOGO.GRF,100,5,FFFFF00000"));
        assertTrue(ServiceFixture.waitForReceived("FFFFF00000").startsWith("~DGR:LOGO.GRF,100,5,FFFFF00000"));
    }

    @Test
    public void pdfNeedsAKeyAndBadRequestsAreAnswered() throws Exception {
        JSONObject pdf = new JSONObject().put("fromFormat", "pdf").put("options", new JSONObject().put("action", "return"));
        String none = convert(PAGE, "doc.pdf", "%PDF-1.4".getBytes(), pdf);
        assertTrue(none.startsWith("HTTP/1.1 500"));
        assertEquals("The format conversion attempted requires a licensing key and none was provided.", body(none));
        String forged = Base64.getEncoder().withoutPadding().encodeToString(new byte[64]);
        pdf.getJSONObject("options").put("keys", new JSONObject().put("pdf", forged));
        assertEquals("Failed to authorize format conversion that requires a key. The key may be invalid or expired.",
                body(convert(PAGE, "doc.pdf", "%PDF-1.4".getBytes(), pdf)));

        assertEquals("Failed to specify from_format", body(http("POST", "/convert", PAGE, "{\"data\":\"^XA^XZ\"}")));
        assertEquals("Failed to specify data to convert", body(http("POST", "/convert", PAGE, "{\"fromFormat\":\"png\"}")));
        assertTrue(body(convert(PAGE, "label.png", "not a png".getBytes(), request("return", "ascii"))).startsWith("Failed to load the png image"));
    }

    @Test
    public void writeWithAUrlSendsTheConvertedPicture() throws Exception {
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/label.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        site.start();
        try {
            http("GET", "/available", PAGE, null);
            ServiceFixture.takeReceived();
            String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/label.png";
            String write = new JSONObject().put("device", new JSONObject(ServiceFixture.device)).put("url", url).toString();
            assertEquals("{}", body(http("POST", "/write", PAGE, write)));
            String printed = ServiceFixture.waitForReceived("^XZ");
            assertTrue(printed.startsWith("^XA^FO0,0^GFB,100,100,5,\u00FF\u00FF\u00F0\u0000\u0000"));
            assertTrue(printed.endsWith("^FS^XZ"));

            assertEquals("Failed to write to device: Page attempted to print a url with http protocol from an https request and was blocked.",
                    body(http("POST", "/write", "https://page.example", write)));
        } finally {
            site.stop(0);
        }
    }
}
