/*
 * Maps short effect keys to longer labels; for example "bars" gives "Dash" and "whoosh" gives "In
 * & Out". The map is built once in the static initializer and exposed only through an unmodifiable
 * view. Because it is backed by a HashMap, iteration order is not the insertion order.
 */
package animation.textwiz.panchdev.videomaker.datas;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TextEffects {

    public static final Map<String, String> marketMap;
    static {
        Map<String, String> map = new HashMap<>();
        map.put("bars", "Dash");
        map.put("blink", "Blink");
        map.put("cascade", "Point Blank");
        map.put("cross", "Lines");
        map.put("dandy", "Cast");
        map.put("falling", "Trailer");
        map.put("focus", "Focus");
        map.put("framed", "Framed");
        map.put("hatches", "Daring");
        map.put("stopmo", "Stopmo");
        map.put("initial", "Letter");
        map.put("label", "Tag");
        map.put("layered", "Joy");
        map.put("masking", "Mask");
        map.put("meme", "Meme");
        map.put("mtv", "Trend");
        map.put("number", "Number");
        map.put("quote", "Quoted");
        map.put("radical", "Display");
        map.put("slicing", "Sliced");
        map.put("spatter", "Splash");
        map.put("whoosh", "In & Out");
        // Only the wrapped view escapes this block, so any put or remove through marketMap throws
        // UnsupportedOperationException.
        marketMap = Collections.unmodifiableMap(map);
    }
}
