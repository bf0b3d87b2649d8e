// Replacement for lib7z (com.hzy.lib7z, a native library, not served): extracts a 7z archive from the
// app's assets through commons-compress (SevenZFile). commons-compress's 7z coders load
// org.tukaani:xz (its optional dependency, 1.10) for any archive, so that jar must be on the class path.
package com.hzy.lib7z;

import android.content.Context;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Un7Zip {

    /** Unpacks every entry of the asset archive under outDir, keeping the entries' paths. */
    public static void extractAssets(Context context, String assetName, String outDir) throws IOException {
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try (InputStream in = context.getAssets().open(assetName)) {
            while ((n = in.read(buffer)) != -1) {
                archive.write(buffer, 0, n);
            }
        }
        String root = new File(outDir).getCanonicalPath() + File.separator;
        try (SevenZFile sevenZ = SevenZFile.builder()
                .setSeekableByteChannel(new SeekableInMemoryByteChannel(archive.toByteArray())).get()) {
            SevenZArchiveEntry entry;
            while ((entry = sevenZ.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    while ((n = sevenZ.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
