// Stand-in for the mtop SDK's StringUtils (not served by any registry).
package mtopsdk.common.util;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
