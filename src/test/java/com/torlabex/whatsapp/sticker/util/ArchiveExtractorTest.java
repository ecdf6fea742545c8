package com.torlabex.whatsapp.sticker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ArchiveExtractorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Extracts on the extractor's thread and gives the callback's result: null on success. */
    private String extract(File archive, File out) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        ArchiveExtractor.extractAsync(archive.getPath(), out.getPath(), new ArchiveExtractor.ExtractCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                result.complete("failed " + errorCode);
            }

            @Override
            public void onSuccess() {
                result.complete(null);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void zipAndSevenZipArchivesAreExtractedWithTheirPaths() throws Exception {
        File zip = tmp.newFile("engine.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("bin/run.sh"));
            out.write("zip".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        File sevenZ = tmp.newFile("engine.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(sevenZ)) {
            SevenZArchiveEntry entry = out.createArchiveEntry(tmp.newFile("x"), "lib/a.txt");
            out.putArchiveEntry(entry);
            out.write("7z".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        File dir = tmp.newFolder("out");
        assertEquals(null, extract(zip, dir));
        assertEquals(null, extract(sevenZ, dir));
        assertEquals("zip", read(new File(dir, "bin/run.sh")));
        assertEquals("7z", read(new File(dir, "lib/a.txt")));
    }

    @Test
    public void aBrokenArchiveReportsFailure() throws Exception {
        File bad = tmp.newFile("bad.7z");
        Files.write(bad.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
        File badZip = tmp.newFile("bad.zip");
        Files.write(badZip.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
        assertTrue(extract(bad, tmp.newFolder("a")).startsWith("failed"));
        assertTrue(extract(badZip, tmp.newFolder("b")).startsWith("failed"));
    }

    @Test
    public void deletingAZipAlsoDeletesItsSevenZipTwinOnly() throws Exception {
        File dir = tmp.newFolder("azip");
        File zip = new File(dir, "pack.zip");
        File twin = new File(dir, "pack.7z");
        File other = new File(tmp.getRoot(), "a.7z");
        for (File f : new File[]{zip, twin, other}) {
            assertTrue(f.createNewFile());
        }
        ArchiveExtractor.deleteZipFile(zip.getPath());
        assertFalse(zip.exists());
        assertFalse(twin.exists());
        assertTrue(other.exists());
    }
}
