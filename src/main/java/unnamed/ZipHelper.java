package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and directories into one archive and unzips parts of an archive into directories.
 */
public final class ZipHelper {
    private ZipHelper() {
    }

    /**
     * For {@link #zip}: the file or directory {@code from}, stored under the prefix {@code to}
     * (the file's own name at the root when {@code to} is null). For {@link #unzip}: the entries
     * whose names start with {@code from}, written into the directory {@code to}.
     */
    public static final class ArchiveEntry {
        public final String from;
        public final String to;

        public ArchiveEntry(String from) {
            this(from, null);
        }

        public ArchiveEntry(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Opening the output truncates any existing file. On IOException this returns false and leaves
     * a partly written archive.
     */
    public static boolean zip(List<ArchiveEntry> entries, String outFile) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outFile))) {
            for (ArchiveEntry entry : entries) {
                File source = new File(entry.from);
                // With no prefix, a directory is stored under its own name, including an entry for
                // the directory itself.
                if (entry.to == null) {
                    add(out, source, source.getName());
                } else if (source.isDirectory()) {
                    File[] children = source.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            add(out, child, entry.to + "/" + child.getName());
                        }
                    }
                } else if (source.exists()) {
                    add(out, source, entry.to + "/" + source.getName());
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // The trailing "/" marks a directory entry, as ZipEntry.isDirectory expects. This
            // keeps empty directories in the archive.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
        } else if (file.isFile()) {
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                StreamUtils.copy(in, out);
            }
            // Only the file's input stream has been closed; the zip stream stays open for the next
            // entry.
            out.closeEntry();
        }
    }

    public static boolean unzip(List<ArchiveEntry> entries, String inFile) {
        try (ZipFile zipFile = new ZipFile(inFile)) {
            Enumeration<? extends ZipEntry> all = zipFile.entries();
            while (all.hasMoreElements()) {
                ZipEntry zipEntry = all.nextElement();
                // Every ArchiveEntry whose prefix matches writes its own copy, so overlapping
                // prefixes extract one zip entry more than once.
                for (ArchiveEntry entry : entries) {
                    if (!zipEntry.getName().startsWith(entry.from)) continue;
                    // The prefix is cut from the entry name. For example, from "x/" and to "/d",
                    // "x/c.txt" becomes "/d/c.txt".
                    File target = new File(entry.to, zipEntry.getName().substring(entry.from.length()));
                    if (zipEntry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        File parent = target.getParentFile();
                        // Parents are created here because archives may list files before their
                        // directory entry, or have no directory entries at all.
                        if (parent != null) parent.mkdirs();
                        // An existing target file is overwritten.
                        try (InputStream in = zipFile.getInputStream(zipEntry);
                             OutputStream out = new FileOutputStream(target)) {
                            StreamUtils.copy(in, out);
                        }
                    }
                }
            }
            // On IOException this returns false instead, and files already extracted stay in
            // place.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
