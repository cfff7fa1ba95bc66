/*
 * Packs a list of files into one zip archive at outputPath, one entry per file, in list order.
 */
package com.symeVex.android.lspPrep.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileZipper {
    private String[] sourceFiles;
    private String outputPath;

    public FileZipper(String[] sourceFiles, String outputPath) {
        this.sourceFiles = sourceFiles;
        this.outputPath = outputPath;
    }

    /**
     * Any failure is only printed; the output may then be partial. Streams are closed even when an
     * exception is thrown.
     */
    public void zipFiles() {

        ZipOutputStream zipOutputStream = null;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(outputPath);
            zipOutputStream = new
                    ZipOutputStream(new BufferedOutputStream(fileOutputStream));
            // One 80,000-byte array is reused for every file, filled in chunks of at most that
            // size.
            byte data[] = new byte[80000];
            for (int i = 0; i < sourceFiles.length; i++) {
                FileInputStream fileInputStream = new FileInputStream(sourceFiles[i]);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 80000);
                try {
                    // Entries are named by the text after the last "/", so two paths ending in the
                    // same name give a duplicate entry, which ZipOutputStream rejects with a
                    // ZipException that ends the loop in the catch.
                    ZipEntry zipEntry = new ZipEntry(sourceFiles[i].substring(sourceFiles[i].lastIndexOf("/") + 1));
                    zipOutputStream.putNextEntry(zipEntry);
                    int count;
                    while ((count = bufferedInputStream.read(data, 0, 80000)) != -1) {
                        zipOutputStream.write(data, 0, count);
                    }
                } finally {
                    bufferedInputStream.close();
                }
            }
            // Closing here writes the archive's central directory; the close in finally covers the
            // failure paths.
            zipOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

    }
}
