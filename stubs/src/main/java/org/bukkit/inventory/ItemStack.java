// Stand-in for Paper's API (1.21.1), written here to build and run the RenveTix plug-in; not Paper's code.
package org.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.Yaml;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private Meta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public int getMaxStackSize() {
        // The limit is always 64 in this stub, whereas the server gives the material's own limit
        // (1 for tools, 16 for ender pearls).
        return 64;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /** A copy of the item's meta, to change and hand back with setItemMeta; null for air. */
    public ItemMeta getItemMeta() {
        return type.isAir() ? null : meta != null ? meta.clone() : new Meta();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // This stub always reports success and casts to its own Meta class, so any other ItemMeta
        // implementation throws ClassCastException; the server's returns false for meta that does
        // not fit the item.
        meta = itemMeta == null ? null : (Meta) itemMeta.clone();
        return true;
    }

    /** Same item, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && other.durability == durability
                && Objects.equals(hasItemMeta() ? meta : null, other.hasItemMeta() ? other.meta : null);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount, durability);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    /** As the server's: the meta is handed on as the ItemMeta object itself, for YAML to write. */
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type.name());
        if (amount != 1) result.put("amount", amount);
        if (durability != 0) result.put("damage", durability);
        if (hasItemMeta()) result.put("meta", meta.clone());
        return result;
    }

    /** Reads serialize()'s map back, numbers in any Number type; as the server's, a meta that is no ItemMeta is dropped. */
    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.getMaterial((String) args.get("type"));
        int amount = args.get("amount") instanceof Number number ? number.intValue() : 1;
        short damage = args.get("damage") instanceof Number number ? number.shortValue() : 0;
        ItemStack item = new ItemStack(type, amount, damage);
        if (args.get("meta") instanceof ItemMeta itemMeta) {
            item.setItemMeta(itemMeta);
        }
        return item;
    }

    /** The whole item as bytes: the server writes its NBT, the stand-in its fields as YAML. */
    public byte[] serializeAsBytes() {
        if (type.isAir() || amount <= 0) throw new IllegalArgumentException("Cannot serialize empty ItemStack");
        Map<String, Object> fields = serialize();
        if (hasItemMeta()) fields.put("meta", meta.serialize());
        return new Yaml().dump(fields).getBytes(StandardCharsets.UTF_8);
    }

    public static ItemStack deserializeBytes(byte[] bytes) {
        Map<String, Object> fields = new Yaml().load(new String(bytes, StandardCharsets.UTF_8));
        ItemStack item = deserialize(fields);
        if (fields.get("meta") instanceof Map<?, ?> map) item.meta = Meta.deserialize(map);
        return item;
    }

    private static final class Meta implements ItemMeta {
        private String displayName;
        private List<String> lore;
        private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

        boolean isEmpty() {
            return displayName == null && lore == null && enchants.isEmpty();
        }

        @Override
        public boolean hasDisplayName() {
            return displayName != null;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            displayName = name;
        }

        @Override
        public boolean hasLore() {
            return lore != null && !lore.isEmpty();
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        /** A null line is kept as an empty one, as the server does. */
        @Override
        public void setLore(List<String> lines) {
            if (lines == null) {
                lore = null;
                return;
            }
            lore = new ArrayList<>();
            for (String line : lines) {
                lore.add(line == null ? "" : line);
            }
        }

        @Override
        public boolean hasEnchants() {
            return !enchants.isEmpty();
        }

        @Override
        public Map<Enchantment, Integer> getEnchants() {
            return new LinkedHashMap<>(enchants);
        }

        @Override
        public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
            // This stub ignores the ignoreLevelRestriction flag and stores any level, whereas the
            // server refuses a level outside the enchantment's range (returning false) unless the
            // flag is set.
            return !Objects.equals(enchants.put(ench, level), level);
        }

        Map<String, Object> serialize() {
            Map<String, Object> result = new LinkedHashMap<>();
            if (displayName != null) result.put("display-name", displayName);
            if (lore != null) result.put("lore", new ArrayList<>(lore));
            if (!enchants.isEmpty()) {
                Map<String, Object> levels = new LinkedHashMap<>();
                enchants.forEach((ench, level) -> levels.put(ench.getKey().toString(), level));
                result.put("enchants", levels);
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        static Meta deserialize(Map<?, ?> map) {
            Meta meta = new Meta();
            meta.displayName = (String) map.get("display-name");
            meta.setLore((List<String>) map.get("lore"));
            if (map.get("enchants") instanceof Map<?, ?> levels) {
                levels.forEach((key, level) -> {
                    Enchantment ench = Enchantment.getByKey(NamespacedKey.fromString(String.valueOf(key)));
                    if (ench != null) meta.enchants.put(ench, ((Number) level).intValue());
                });
            }
            return meta;
        }

        @Override
        public Meta clone() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            return copy;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Meta m && Objects.equals(displayName, m.displayName)
                    && Objects.equals(lore, m.lore) && enchants.equals(m.enchants);
        }

        @Override
        public int hashCode() {
            return Objects.hash(displayName, lore, enchants);
        }
    }
}
