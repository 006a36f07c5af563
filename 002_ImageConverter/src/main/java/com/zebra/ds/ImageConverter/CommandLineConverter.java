/*
 * Command-line entry that turns an image file into printer-language bytes and writes them to a
 * file. Options are matched case-insensitively anywhere in the arguments, and the last argument is
 * always the image path. After loading, it sets headers, an optional size and the position, then
 * picks one encoder from the language and the -ascii and -store flags. Help, version, bad input
 * and every failure end the process with status 1.
 */
package com.zebra.ds.ImageConverter;

import java.io.File;
import java.io.IOException;

public class CommandLineConverter {

    public static void main(String[] args) {

        byte[] out = null;
        int sizex=-1, sizey=-1,posx=0,posy=0;

        // usage() exits the process, so nothing after it runs when no arguments are given.
        if (args.length == 0) {
            usage();
        }

        if (containsArg(args, "help")||containsArg(args, "-help")||containsArg(args, "--help")) {
            usage();
        }

        // Prints the name and version read by ApplicationInfo, then exits with status 1 like the
        // other early exits.
        if (containsArg(args, "-version")||containsArg(args, "--version")) {
            System.out.println();
            System.out.print(ApplicationInfo.APP_NAME+" v"+ApplicationInfo.VERSION);
            if(ApplicationInfo.PROTOTYPE == true){
                System.out.print(" prototype build");
            }
            System.out.println();
            System.out.println("Copyright ZIH Corp. 2017");
            System.exit(1);
        }

        String lang,outName,imgName;
        if (!containsArg(args, "-lang")) {
            lang = "zpl";
        } else {
            // -lang as the last argument has no value, so the usage is shown.
            lang = getArg(args, "-lang");
            if (lang == null) {
                usage();
            }
            lang = lang.toLowerCase();
        }

        if (containsArg(args, "-out")) {
            outName = getArg(args, "-out");
        } else {
            outName = "img";
        }

        // The last argument is taken as the image path even when it is the value of some option.
        imgName = args[args.length - 1];
        if (new File(imgName).exists() == false) {
            System.out.println("File \"" + imgName + "\" does not exist!");
            usage();
        }

        ZebraImage image = null;
        try {
            // Each load failure prints its stack trace and exits with status 1.
            image = ZebraImage.LoadImageFromFile(imgName);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        } catch (UnknownImageTypeException e) {
            e.printStackTrace();
            System.exit(1);
        } catch (ImageDecodingException e) {
            e.printStackTrace();
            System.exit(1);
        }

        try {
            // set headers, position and size
            if (containsArg(args, "-headers")) {
                image.setAutoGeneratingHeader(true);
            } else {
                image.setAutoGeneratingHeader(false);
            }
            // A value that is missing or does not parse leaves the size at -1, meaning not set.
            if (containsArg(args, "-width")) {
                try {
                sizex = Integer.parseInt(getArg(args, "-width"));
                } catch (Exception e) {
                    sizex = -1;
                }
            }
            if (containsArg(args, "-height")) {
                try {
                sizey = Integer.parseInt(getArg(args, "-height"));
                } catch (Exception e) {
                    sizey = -1;
                }
            }

            // When only one side is given, the other keeps the aspect ratio: for a 400x200 image,
            // -width 100 gives a height of (int)(200 * (100/400f)) = 50.
            if (sizex>0 || sizey>0) { // only resize if sizex or sizey > 0
                if (sizex==-1) {
                    sizex = (int)(image.getWidth() * ((float)sizey / image.getHeight()));
                }
                if (sizey==-1) {
                    sizey = (int)(image.getHeight() * ((float)sizex / image.getWidth()));
                }
                image.resize(sizex,sizey);
            }

            // Bad position values are ignored, so the position stays at 0.
            if (containsArg(args, "-posx")) {
                try {
                posx = Integer.parseInt(getArg(args, "-posx"));
                } catch (Exception e) {}
            }
            if (containsArg(args, "-posy")) {
                try {
                posy = Integer.parseInt(getArg(args, "-posy"));
                } catch (Exception e) {}
            }

            image.setXPos(posx);
            image.setYPos(posy);

            // generate image bytes
            if (lang.equals("cpcl")) {
                out = image.encodeToMonochromeWithCPCL();
            } else
            if (lang.equals("epl")) {
                out = image.encodeToMonochromeWithEPL();
            } else
            if (lang.equals("kpl")) {
                // KPL always uses centered alignment with 80 as the second argument.
                out = image.encodeToMonochromeWithKPL(Alignment.CENTER,80);
            } else
            if (containsArg(args, "-ascii")) {
                out = image.encodeToMonochromeWithZPLAsASCII();
            } else
            if (containsArg(args, "-store")) {
                // The default store name comes from -out: -out logo gives "E:LOGO.GRF", which the
                // steps below turn into device 'E' and name "LOGO".
                String name;
                name = "E:"+outName.toUpperCase()+".GRF";
                if (containsArg(args, "-name")) {
                    name = getArg(args, "-name");
                }
                char dir = 'E';
                // The first character is taken as the device letter and everything after the first
                // colon becomes the name, so "R:PIC" gives 'R' and "PIC".
                if (name.contains(":")) {
                    dir = name.charAt(0);
                    name = name.substring(name.indexOf(':')+1);
                }
                if (name.toLowerCase().endsWith(".grf")) {
                    name = name.substring(0,name.length()-4);
                }
                out = image.encodeToMonochromeWithZPLForDownload(dir,name);
            } else {
                out = image.encodeToMonochromeWithZPL();
            }

            // The output name gets ".<lang>" unless it already ends with it, e.g. img becomes
            // img.zpl.
            lang = "."+lang;
            if (outName.toLowerCase().endsWith(lang) == false) {
                outName = outName+lang;
            }
            ZebraImage.WriteImageToFile(outName, out);

        } catch (Exception e1) {
            // Any failure during resize, encoding or writing ends the process with status 1.
            e1.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Returns the argument that follows the matching option, or null when the option is absent or
     * is the last argument.
     */
    private static String getArg(String[] args, String argument) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].toLowerCase().equals(argument)) {
                if (i + 1 >= args.length) {
                    return null;
                }
                return args[i + 1];
            }
        }
        return null;
    }

    /**
     * True when any argument, lowercased, equals the option exactly.
     */
    private static boolean containsArg(String[] args, String argument) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].toLowerCase().equals(argument)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prints the help text and exits with status 1.
     */
    private static void usage() {
        System.out.println("\r\n" +
                "\r\nUsage: java -jar ZebraImageConverter.jar [OPTIONS] [Image File]\r\n" +
                "\r\n" +
                "  -lang <lang>           Printer language, supports ZPL, EPL, CPCL, and KPL.\r\n" +
                "                            Default:ZPL\r\n" +
                "  -out <output file>     Output file name(optional). Default file name is 'img'.\r\n" +
                "  -width <width>         Set new width for output image\r\n" +
                "  -height <height>       Set new height for output image\r\n" +
                "                         If only height OR width is set,\r\n" +
                "                         the other value will be scaled.\r\n" +
                "  -posx <position>       Set new X position of image\r\n" +
                "  -posy <position>       Set new Y position of image\r\n" +
                "  -ascii                 Output file in hexidecimal ascii\r\n" +
                "  -store                 Output file stores image on printer.\r\n" +
                "                         Only usable for ZPL.\r\n" +
                "  -name <saved name>     Name of saved image on printer(optional).\r\n" +
                "                         Only used with -store option\r\n" +
                "                         Will use -out name if not specified\r\n" +
                "  -headers               Auto generate header and footer.\r\n" +
                "                            (Ex. ^XA and ^XZ for ZPL image)\r\n"
        );
        System.exit(1);
    }
}
