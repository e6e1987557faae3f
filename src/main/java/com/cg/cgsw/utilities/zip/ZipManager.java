/*
 * The archive is built in two passes. First the regular files under the directory are collected,
 * then the zip is opened and each file is written as an entry named by its path relative to the
 * directory.
 */
package com.cg.cgsw.utilities.zip;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes zip archives.
 */
public class ZipManager {

    public void createZipArchiveFromDirectory(String directory, String zipFile) throws IOException {
        // Same archive, without per-entry logging.
        createZipArchiveFromDirectory(directory, zipFile, false);
    }

    /**
     * Zips every file below the directory, with entry names relative to it ("a/b/file.xml").
     * The debug mode logs each entry.
     */
    public void createZipArchiveFromDirectory(String directory, String zipFile, boolean debugMode)
            throws IOException {
        Path root = Paths.get(directory);
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            // Sorting by path fixes the entry order. Directories get no entries of their own, so
            // empty ones are absent.
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        File zip = new File(zipFile);
        // A bare file name has no parent, so nothing is created then.
        if (zip.getParentFile() != null) {
            Files.createDirectories(zip.getParentFile().toPath());
        }
        try (OutputStream out = Files.newOutputStream(zip.toPath());
             ZipOutputStream zipOut = new ZipOutputStream(out)) {
            for (Path file : files) {
                // Example: root out and file out/a/b.xml give a/b.xml, and Windows backslashes
                // become the slashes zip names use.
                String name = root.relativize(file).toString().replace(File.separatorChar, '/');
                if (debugMode) {
                    Logger.getInstance().info(this, "Zip " + zipFile + ": " + name);
                }
                zipOut.putNextEntry(new ZipEntry(name));
                Files.copy(file, zipOut);
                zipOut.closeEntry();
            }
        }
    }
}
