// Stand-in for the 7z unpacker im.amomo.andun7z.AndUn7z (a native library, not served here). It
// unpacks through commons-compress (SevenZFile, with org.tukaani xz for LZMA). The method keeps the
// name the callers use; it answers 0 when the whole archive was unpacked, 1 otherwise.
package im.amomo.andun7z;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class AndUn7z {

    private AndUn7z() {
    }

    public static int a(String archivePath, String outDir) {
        try (SevenZFile archive = SevenZFile.builder().setFile(new File(archivePath)).get()) {
            File root = new File(outDir).getCanonicalFile();
            byte[] buffer = new byte[8192];
            SevenZArchiveEntry entry;
            while ((entry = archive.getNextEntry()) != null) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                    return 1;
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        return 1;
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    return 1;
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = archive.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            return 1;
        }
    }
}
