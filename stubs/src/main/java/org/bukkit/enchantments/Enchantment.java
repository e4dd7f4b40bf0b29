// Stand-in for Paper's API (1.21.1), written here to build and run the RenveTix plug-in; not Paper's code.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();

    static {
        // Only these eight keys resolve here, so getByKey gives null for any other enchantment,
        // unlike the server.
        for (String name : new String[] {"efficiency", "fortune", "mending", "power", "protection", "sharpness",
                "silk_touch", "unbreaking"}) {
            NamespacedKey key = new NamespacedKey("minecraft", name);
            BY_KEY.put(key, new Enchantment() {
                @Override
                public NamespacedKey getKey() {
                    return key;
                }
            });
        }
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }
}
