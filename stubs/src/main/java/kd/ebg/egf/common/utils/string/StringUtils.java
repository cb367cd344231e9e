// Stand-in for the host platform: string helpers.
package kd.ebg.egf.common.utils.string;

import java.nio.charset.StandardCharsets;

public class StringUtils {
    public static boolean isEmpty(String text) { return text == null || text.isEmpty(); }
    public static boolean isNotEmpty(String text) { return !isEmpty(text); }
    public static String byteToString(byte[] bytes) { return new String(bytes, StandardCharsets.UTF_8); }
}
