package fm.jiecao.jcvideoplayer_lib;

import java.util.LinkedHashMap;

/**
 * Helpers of the player. A player keeps its sources in a LinkedHashMap (label -> URL) and an
 * index into it.
 */
public class JCUtils {

    /**
     * The URL at the given position of the map, in insertion order; null when there is no map or
     * no entry at that position.
     */
    public static String getCurrentUrlFromMap(LinkedHashMap map, int index) {
        if (map == null || index < 0) {
            return null;
        }
        int i = 0;
        for (Object value : map.values()) {
            if (i++ == index) {
                return value == null ? null : value.toString();
            }
        }
        return null;
    }
}
