package com.telvaren.xindijia.commons.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /**
     * Joins with exactly one "/" between, so appendToPath(dir, "") ends with "/".
     */
    public static String appendToPath(String path, String name) {
        String base = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        String tail = name.startsWith("/") ? name.substring(1) : name;
        return base + "/" + tail;
    }

    /**
     * The file's text as UTF-8, or null if it cannot be read.
     */
    public static String read(String path) {
        byte[] bytes = readStream(path);
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }

    /**
     * Replaces the file's content with the text as UTF-8.
     */
    public static boolean write(String path, String content) {
        return writeBytes(path, content, "UTF-8", false);
    }

    /**
     * Appends the text to the file in the given charset.
     */
    public static boolean writeString(String path, String content, String charset) {
        return writeBytes(path, content, charset, true);
    }

    private static boolean writeBytes(String path, String content, String charset, boolean append) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(content.getBytes(charset));
            return true;
        } catch (IOException e) {
            LogUtil.e("write file failed: " + path + " " + e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Deletes a file, or a folder with everything under it.
     */
    public static boolean deletePath(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean unzipFileToPath(String zipPath, String targetPath) {
        ZipInputStream zip = null;
        try {
            File target = new File(targetPath);
            zip = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("unzip failed: " + zipPath + " " + e);
            return false;
        } finally {
            closeQuietly(zip);
        }
    }

    /**
     * Text of an asset as UTF-8, or null. The path may start with "/".
     */
    public static String readFromAssets(AssetManager assetManager, String path) {
        InputStream in = null;
        try {
            in = assetManager.open(assetPath(path));
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean isAssetExists(AssetManager assetManager, String path) {
        InputStream in = null;
        try {
            in = assetManager.open(assetPath(path));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    private static String assetPath(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * The file's bytes, or null if it cannot be read.
     */
    public static byte[] readStream(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return readAll(in);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Total bytes of the files under the folder, counted recursively.
     */
    public static long calculateFileSizeSum(String path) {
        return sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * The folder for error logs, created if missing, ending with a separator.
     */
    public static String getErrorLogFolder(Context context) {
        File folder = new File(context.getFilesDir(), "errorLogs");
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
