package com.symeVex.android.lspPrep.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file into destDir; destDir is concatenated directly with entry names, so it must
 * end with a path separator.
 */
public class ZipExtractor {

    private String zipPath;
    private String destDir;

    String[] pathParts;


    public ZipExtractor(String zipPath, String destDir) {
        this.zipPath = zipPath;
        this.destDir = destDir;
        // The destination is created eagerly, even if unzip is never called.
        createDirectory(destDir);

    }

    /**
     * Resolves ".." and links so entries such as "../x" that land outside destDir are rejected;
     * destDir itself counts as inside.
     */
    private boolean isInsideDestDir(String entryName) throws IOException {
        String base = new File(destDir).getCanonicalPath();
        String target = new File(destDir + entryName).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    private static void createDirectory(String path) {
        File myNewFolder = new File(path);
        if (!myNewFolder.isDirectory()) {
            myNewFolder.mkdirs();
        }
    }


    public void unzip() {

        try {
            FileInputStream fix = new FileInputStream(zipPath);
            BufferedInputStream buffis = new BufferedInputStream(fix);
            ZipInputStream zipis = new ZipInputStream(buffis);
            ZipEntry ze;
            while ((ze = zipis.getNextEntry()) != null) {
                // Entries escaping destDir are skipped silently rather than failing the whole
                // extraction.
                if (!isInsideDestDir(ze.getName())) {
                    continue;
                }
                pathParts = ze.getName().split("/");
                String pathHierarchy = destDir;
                // Stops one part short because the last part is the file name; e.g. "a/b/c.txt"
                // creates destDir+"a" then destDir+"a/b".
                for (int i = 0; i < pathParts.length - 1; i++) {
                    //creating folder hierarchy
                    if (i == 0) {
                        pathHierarchy = pathHierarchy + pathParts[i];
                    } else {
                        pathHierarchy = pathHierarchy + "/" + pathParts[i];
                    }
                    createDirectory(pathHierarchy);
                }
                if(ze.isDirectory()){
                    continue;
                }


                // Any exception aborts the rest of the archive; streams opened so far are left
                // unclosed.
                FileOutputStream fout = new FileOutputStream(destDir + ze.getName());
                byte[] buffer = new byte[2048];
                int bytesRead;
                BufferedOutputStream bout = new BufferedOutputStream(fout, buffer.length);
                while ((bytesRead = zipis.read(buffer, 0, buffer.length)) != -1) {
                    bout.write(buffer, 0, bytesRead);
                }
                bout.flush();
                bout.close();
            }
            fix.close();
            buffis.close();
            zipis.close();
            zipis.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
