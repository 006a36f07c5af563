package com.zebra.ds.ImageConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandLineConverterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File png;

    @Before
    public void writePicture() throws Exception {
        png = ZebraImageTest.write(ZebraImageTest.picture(40, 20, 255), folder.newFile("label.png"), "png");
    }

    /**
     * Runs the converter with -out in the test's folder and returns what it wrote.
     */
    String convert(String out, String... options) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(options));
        args.addAll(Arrays.asList("-out", new File(folder.getRoot(), out).getPath(), png.getPath()));
        CommandLineConverter.main(args.toArray(new String[0]));
        return new String(Files.readAllBytes(new File(folder.getRoot(), out.contains(".") ? out : out + ".zpl").toPath()), "ISO-8859-1");
    }

    /**
     * Runs a main class in its own process, in the given folder; returns its exit code and output.
     */
    static String run(File dir, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("java", "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        return process.waitFor() + ":" + output;
    }

    @Test
    public void defaultNameIsImgWithTheLanguageAsExtension() throws Exception {
        File img = new File("img.zpl");
        try {
            CommandLineConverter.main(new String[] {png.getPath()});
            assertTrue(new String(Files.readAllBytes(img.toPath()), "ISO-8859-1").startsWith("^FO0,0^GFB,100,100,5,"));
        } finally {
            img.delete();
        }
    }

    @Test
    public void zplOptions() throws Exception {
        assertTrue(convert("ascii", "-ascii").startsWith("^FO0,0^GFA,100,100,5,FFFFF00000"));
        assertTrue(convert("logo", "-store").startsWith("~DGE:" + new File(folder.getRoot(), "logo").getPath().toUpperCase() + ".GRF,100,5,"));
        assertTrue(convert("named", "-store", "-name", "R:SIGN.GRF").startsWith("~DGR:SIGN.GRF,100,5,FFFFF"));
        assertTrue(convert("half", "-width", "20", "-ascii").startsWith("^FO0,0^GFA,30,30,3,FFC000"));
        assertTrue(convert("placed", "-posx", "12", "-posy", "30").startsWith("^FO12,30^GFB"));
        String wrapped = convert("wrapped", "-headers");
        assertTrue(wrapped.startsWith("^XA^FO0,0") && wrapped.endsWith("^FS^XZ"));
        assertTrue(convert("bare").endsWith("^FS"));
    }

    @Test
    public void otherLanguages() throws Exception {
        assertTrue(convert("label.epl", "-lang", "epl").startsWith("GW0,0,5,20,"));
        assertTrue(convert("label.cpcl", "-lang", "CPCL", "-headers").startsWith("! 0 200 200 20 1\r\nEG 5 20 0 0 FFFFF00000"));
        String kpl = convert("label.kpl", "-lang", "kpl");
        assertEquals(8 + 80 * 20, kpl.length());
        assertTrue(kpl.startsWith("\u001Dv0\u0000P\u0000\u0014\u0000"));
    }

    @Test
    public void versionAndUsageExit() throws Exception {
        assertEquals("1:\nZebraImageConverter v1.0.0\nCopyright ZIH Corp. 2017\n",
                run(folder.getRoot(), CommandLineConverter.class.getName(), "-version"));
        String usage = run(folder.getRoot(), CommandLineConverter.class.getName(), "-lang", "zpl", "missing.png");
        assertTrue(usage.startsWith("1:File \"missing.png\" does not exist!"));
        assertTrue(usage.contains("Usage: java -jar ZebraImageConverter.jar"));
        assertFalse(new File(folder.getRoot(), "img.zpl").exists());
    }

    @Test
    public void demoWritesItsNineFiles() throws Exception {
        File dir = folder.newFolder("demo");
        ZebraImageTest.write(ZebraImageTest.picture(80, 40, 200), new File(dir, "zebra.bmp"), "bmp");
        ZebraImageTest.twoPagePdf(new File(dir, "zebra.pdf"));

        assertTrue(run(dir, Demo.class.getName()).startsWith("0:"));
        String[] files = dir.list((d, name) -> !name.startsWith("zebra."));
        Arrays.sort(files);
        assertEquals(Arrays.asList("converted_bmp_image_label.KPL", "converted_bmp_image_label.LBL",
                "converted_bmp_image_label.ZPL", "converted_bmp_image_label_ASCII.ZPL", "converted_pdf_page1_label.ZPL",
                "converted_pdf_page1_label_ascii.ZPL", "converted_pdf_page2_label.ZPL", "inverted_bmp_image_label.ZPL",
                "threshold_bmp_image_label.ZPL"), Arrays.asList(files));
        String page2 = new String(Files.readAllBytes(Paths.get(dir.getPath(), "converted_pdf_page2_label.ZPL")), "ISO-8859-1");
        assertTrue(page2.startsWith("^XA^FO0,0^GFB,175,175,7,"));
    }
}
