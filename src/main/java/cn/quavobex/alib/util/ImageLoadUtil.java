package cn.quavobex.alib.util;

/**
 * Maps a stored image name to the relative path of its thumbnail. Callers prepend the image host.
 * The server keeps one file per name, so the path is the name itself; null stays null.
 */
public class ImageLoadUtil {

    public static String load256Image(String name) {
        return name;
    }

    public static String load512Image(String name) {
        return name;
    }
}
