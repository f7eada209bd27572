package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a crash dump folder into a timestamped archive, then clears the xCrash subfolder under the
 * same path.
 */
public class CrashInfoArchiver {

    public static boolean sEnabled;

    // 列 出 目 录 下 所 有 文 件 的 相 对 路 径
    public static List<String> listRelativePaths(File parent) {

        // Returns paths relative to parent; a plain file yields only its name. Empty folders end
        // with File.separator, so the zip step adds them without reading content. Order follows
        // the stack, not the file system.
        final List<String> ret = new ArrayList<>();
        // 如 果 是 文 件
        if (parent.isFile()) {
            // 列 表 添 加 文 件 名
            ret.add(parent.getName());
        } else {
            // 定 义 堆 栈
            final Stack<File> stack = new Stack<>();
            File n;
            // 如 果 是 目 录
            if (parent.isDirectory()) {
                // 罗 列 目 录 文 件 列 表
                File[] fs = parent.listFiles();
                // 文 件 列 表 非 空
                if (fs != null) {
                    // 遍 历 文 件 列 表
                    for (File f : fs) {
                        // 堆 栈 推 入 文 件
                        stack.push(f);
                    }
                }
                // 开 始 遍 历
                while (!stack.isEmpty()) {
                    // 弹 出 栈 顶
                    n = stack.pop();
                    if (n.isFile()) {
                        // Strips the parent path plus one separator, e.g. parent /d/dump and file
                        // /d/dump/a/b.txt give a/b.txt.
                        String p = parent.getAbsolutePath();
                        // 文 件 相 对 路 径 添 加 到 列 表
                        ret.add(n.getAbsolutePath().substring(p.length() + 1));
                    } else
                            // 判 断 是 否 是 目 录
                    if (n.isDirectory()) {
                        // 罗 列 目 录 文 件 列 表
                        fs = n.listFiles();
                        // 文 件 列 表 是 否 存 在
                        if ((fs == null) || (fs.length == 0)) {
                            String p = parent.getAbsolutePath();
                            // 空 目 录 相 对 路 径 添 加 到 列 表
                            ret.add(n.getAbsolutePath().substring(p.length() + 1) + File.separator);
                        } else {
                            // 遍 历 文 件 列 表
                            for (final File f : fs) {
                                // 堆 栈 推 入 文 件
                                stack.push(f);
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    // 清 理 传 入 路 径 下 的 xCrash 文 件夹
    public static void deleteCrashInfo(String dir) {
        String path = dir + File.separator + "xCrash";
        final File file = new File(path);

        // 判 断 是 否 是 目 录
        if (file.isDirectory()) {
            // 判 断 文 件 列 表 是 否 为 空
            File[] fs = file.listFiles();
            // An empty or unlistable folder is left untouched.
            if ((fs == null) || (fs.length == 0)) {
                return;
            }
            // 遍 历 文 件 列 表 ，删 除 文 件
            for (final File f : fs) {
                // Only direct children are deleted. A failed delete is ignored, nested folders
                // that still hold files remain, and xCrash itself stays.
                f.delete();
            }
        } else {
            // 不 是 目 录 ，直 接 删 除
            file.delete();
        }
    }

    // 压 缩 文 件 到 传 入 的 zip 路 径
    public static void zipCrashInfo(final String sourcePath, final String zipPath) throws IOException {

        // Throws IOException when the source is missing or the zip cannot be created. Errors while
        // writing are only logged.
        final File source = new File(sourcePath);
        // 判 断 是 否 存 在
        if (!source.exists()) {
            throw new IOException("File or directory " + source.getAbsolutePath() + " doesn't exist.");
        }

        // 定 义目 标 路 径
        final File zip = new File(zipPath);
        // 判 断 是 否 存 在
        if (!zip.exists()) {
            // 获 取 父 级 目 录
            final File parentFolder = zip.getParentFile();
            // 判 断 父 目 录 是 否 为 空
            if (parentFolder == null) {
                // A bare file name has no parent, so the zip path must include a folder.
                throw new IOException("The ParentFile of " + sourcePath + " is null.");
            }
            // 如 果 父 目 录 不 存 在
            if (!parentFolder.exists()) {
                // 创 建 父 目 录
                if (!parentFolder.mkdirs()) {
                    throw new IOException("Zip folder " + parentFolder.getAbsolutePath() + " can't be created.");
                }
            }
            // 创 建 zip 文件
            if (!zip.createNewFile()) {
                throw new IOException("Zip file " + zipPath + " can't be created.");
            }
        }

        // 定 义 基 本 数 据 结 构
        final byte[] buF = new byte[2048];
        FileInputStream in = null;
        ZipOutputStream out = null;
        FileOutputStream os = null;

        try {
            // An existing zip is overwritten, not appended to.
            os = new FileOutputStream(zip);
            out = new ZipOutputStream(os);

            // 判 断 source 是 否 是 文 件
            if (source.isFile()) {
                // 添 加 zip 条 目
                out.putNextEntry(new ZipEntry(source.getName()));
                // 读 取 原 文 件
                in = new FileInputStream(source.getAbsolutePath());
                // 定 义 取 数 据 变 量
                int len;
                // 循 环 读 取
                while ((len = in.read(buF)) > 0) {
                    out.write(buF, 0, len);
                }
            } else {

                // 罗 列 所 有 文 件
                final List<String> paths = listRelativePaths(source);
                // 遍 历 罗 列 文 件
                for (final String relativePath : paths) {


                    // 添 加 zip 条 目
                    out.putNextEntry(new ZipEntry(source.getName() + File.separator + relativePath));
                    // 如 果 不 是 文 件 夹
                    if (!relativePath.endsWith(File.separator)) {


                        // 读 取 文 件 流
                        in = new FileInputStream(source.getAbsolutePath() + File.separator + relativePath);
                        // 定 义 基 本 数 据 结 构
                        int len;
                        // 读 取 源 文 件 ，写 入 压 缩 包 中
                        while ((len = in.read(buF)) > 0) {
                            out.write(buF, 0, len);
                        }
                        // 关 闭 当 前 文 件 流
                        in.close();


                    }
                }
            }

            // 关 闭 文 件 流
            if (in != null) {
                // In the folder case this closes the last stream a second time, which
                // FileInputStream allows.
                in.close();
            }
            // putNextEntry closes the previous entry, so only the last one needs closing here.
            out.closeEntry();
        } catch (final IOException e) {
            // 打 印 异 常
            EngineUtils.logError("Exception", "Compress crash info fail !!!", e);
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                // 关 闭 输 出 流
                if (out != null) {
                    // Closing out writes the zip's central directory. os is closed after it.
                    out.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (final IOException e) {
                EngineUtils.logError("Exception", "Close output stream fail !!!", e);
                e.printStackTrace();
            }
        }
    }

    // 把 dump 的 文 件 夹 路 径 传 入 ，再 传 入 输 出 流 路 径
    public static void saveCrashInfo(final String sourcePath, final String zipFolderPath) {

        // 获 取 时 间 戳
        String time;
        synchronized (CrashInfoArchiver.class) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            time = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US).format(new Date());
        }
        // 拼 接 时 间 戳

        final String fileName = time + ".zip";
        // 定 义 输 出 流地 址
        final String zipFilePath = zipFolderPath + File.separator + fileName;

        // The dump is deleted only when zipCrashInfo returns without throwing; a read or write
        // error inside it is logged there and rethrown, so the dump is kept.
        try {
            // 压 缩 文 件
            zipCrashInfo(sourcePath, zipFilePath);
            // 删 除 文 件夹
            deleteCrashInfo(sourcePath);
        } catch (final IOException e) {
            EngineUtils.logError("Exception", "saveCrashInfo fail !!!", e);
            e.printStackTrace();
        }
    }
}
