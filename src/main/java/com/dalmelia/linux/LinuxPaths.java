package com.dalmelia.linux;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.File;

/**
 * Where the engine lives in the app's files: the OS archive unpacks to usr (osDir), the FFmpeg
 * archive under installDir (its tools in usr/engine), yt-dlp into osDir (ytDlpDir), and usr/bin
 * holds the links to the tools.
 */
public final class LinuxPaths {
    public static final String rootDir;
    public static final String installDir;
    public static final String osDir;
    public static final String usrDir;
    public static final String binDir;
    public static final String engineDir;
    public static final String ytDlpDir;

    static {
        File files = Framework.getContext() != null ? Framework.getContext().getFilesDir()
                : new File(System.getProperty("java.io.tmpdir"));
        rootDir = new File(files, "linux").getAbsolutePath();
        installDir = rootDir;
        usrDir = rootDir + "/usr";
        osDir = usrDir;
        binDir = usrDir + "/bin";
        engineDir = usrDir + "/engine";
        ytDlpDir = osDir + "/yt-dlp";
    }

    private LinuxPaths() {
    }
}
