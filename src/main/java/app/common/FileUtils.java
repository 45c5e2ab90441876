/*
 * Extracts a zip archive into a directory, writing each file entry under its stored relative path.
 */
package app.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils
{
    private FileUtils() { }

    /**
     * Unpacks the zip at srcPath into destDir, keeping the paths inside it: doneimg.zip gives
     * destDir/doneimg/TH<id>.webp.
     */
    public static void unzip(String srcPath, String destDir) throws Exception
    {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(srcPath)))
        {
            byte[] buffer = new byte[16384];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null)
            {
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory())
                {
                    out.mkdirs();
                    continue;
                }
                // Parents are created for every file, since an archive may list files without
                // separate directory entries.
                out.getParentFile().mkdirs();
                // An existing file of that name is overwritten.
                try (OutputStream stream = new FileOutputStream(out))
                {
                    // zip.read returns -1 at the end of the current entry, so this copies one file
                    // and the outer loop moves on to the next entry.
                    int read;
                    while ((read = zip.read(buffer)) != -1) stream.write(buffer, 0, read);
                }
            }
        }
    }
}
