/*
 * Thin wrappers over java.io.File that report success as a boolean; exists, fileExists and
 * deleteFile answer false for a null path.
 */
package cn.jj.common.util;

import java.io.File;

public class FileUtils {

    public static boolean exists(String path) {
        return null != path && new File(path).exists();
    }

    /**
     * True only for an existing plain file, not a directory.
     */
    public static boolean fileExists(String path) {
        return null != path && new File(path).isFile();
    }

    public static boolean createDir(String path) {
        return new File(path).mkdir();
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // mkdirs answers false for a directory that already exists, so checking isDirectory first
        // makes that case succeed.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        return null != path && new File(path).delete();
    }
}
