// Stand-in for Paper's API (1.21.1), written here to build and run the RenveTix plug-in; not Paper's code.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, ARROW, BARREL, BARRIER, BLAST_FURNACE, BOOK, BREWING_STAND, CHEST, CRAFTING_TABLE, DIAMOND, DISPENSER,
    DROPPER, END_STONE_BRICKS, ENDER_CHEST, FURNACE, HOPPER, LECTERN, LIME_STAINED_GLASS, PLAYER_HEAD,
    PURPLE_STAINED_GLASS, PURPUR_BLOCK, PURPUR_PILLAR, RED_STAINED_GLASS, SEA_LANTERN, SMOKER, STONE;

    public boolean isAir() {
        return this == AIR;
    }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /** Like getMaterial, but forgiving: "minecraft:" prefix, any case, spaces for underscores. */
    public static Material matchMaterial(String name) {
        // Null gives null here; Bukkit throws on a null name.
        if (name == null) return null;
        String plain = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").trim().replaceAll("[\\s-]+", "_");
        return getMaterial(plain);
    }
}
