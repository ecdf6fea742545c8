/*
 * Stand-in for com.hzy.libp7zip.P7ZipApi (the p7zip native library of com.hzy:libp7zip, which no
 * served repository holds). It runs the one command the app gives, "7z x '<archive>' '-o<dir>' -aoa"
 * (extract with paths and execute bits, overwrite all), through Apache Commons Compress. Exit codes follow 7z: 0 done,
 * 2 fatal error, 7 bad command line.
 */
package com.hzy.libp7zip;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class P7ZipApi {
    private static final Pattern ARG = Pattern.compile("'([^']*)'|(\\S+)");

    public static int executeCommand(String command) {
        List<String> args = new ArrayList<>();
        Matcher m = ARG.matcher(command);
        while (m.find()) {
            args.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        String archive = null;
        String outDir = null;
        for (int i = 2; i < args.size(); i++) {
            String arg = args.get(i);
            if (arg.startsWith("-o")) {
                outDir = arg.substring(2);
            } else if (!arg.startsWith("-")) {
                archive = arg;
            }
        }
        if (args.size() < 3 || !"7z".equals(args.get(0)) || !"x".equals(args.get(1)) || archive == null || outDir == null) {
            return 7;
        }
        try {
            extract(new File(archive), new File(outDir));
            return 0;
        } catch (IOException e) {
            return 2;
        }
    }

    private static void extract(File archive, File outDir) throws IOException {
        String root = outDir.getCanonicalPath() + File.separator;
        try (SevenZFile sevenZ = new SevenZFile(archive)) {
            SevenZArchiveEntry entry;
            byte[] buffer = new byte[64 * 1024];
            while ((entry = sevenZ.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the output folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = sevenZ.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                // 7-Zip keeps a Unix mode in the high 16 bits of the attributes (flag 0x8000).
                int attributes = entry.getHasWindowsAttributes() ? entry.getWindowsAttributes() : 0;
                if ((attributes & 0x8000) != 0 && (attributes >>> 16 & 0100) != 0) {
                    target.setExecutable(true);
                }
            }
        }
    }
}
