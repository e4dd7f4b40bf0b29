/*
 * Holds one owner's dimension state: its size tier, home and origin locations, an open flag, and
 * up to nine item lists keyed by chest ID. A chest can also be tied to a world block position.
 * Chests are added under a sequential ID or one built from block coordinates, found by block
 * position, and removed together with their location. Several legacy methods act on whichever
 * chest the map iterates first, which for the LinkedHashMaps built here is the earliest added.
 * serializeItemsToJson writes every chest and location into one JSON string, and
 * deserializeItemsFromJson rebuilds both maps from it.
 */
package com.renvetix.plugin.dimension;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RenveTixData {
    
    private final UUID ownerUUID;
    /**
     * Only setSize checks the 3 to 9 range; the three-argument constructor stores whatever size it
     * is given.
     */
    private int size; // 3, 5, 7, 9 blocks (3x3, 5x5, 7x7, 9x9)
    private Location homeLocation;
    private Location originLocation; // Where the player was before entering
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean isOpen;
    /**
     * Every key in chestLocations is meant to share its ID with an entry here. Chests added
     * without a location have no entry in chestLocations.
     */
    private Map<String, List<ItemStack>> chests; // Multi-chest storage: chestId -> items
    private Map<String, Location> chestLocations; // Chest ID -> actual world location
    
    // JSON serializer/deserializer
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    
    // Size options
    public static final int[] SIZE_TIERS = {3, 5, 7, 9};
    /**
     * Also the lower bound that setSize accepts.
     */
    public static final int DEFAULT_SIZE = 3;
    public static final int MAX_SIZE = 9;
    /**
     * Enforced by canAddChest, which every addChest overload checks first.
     */
    public static final int MAX_CHESTS = 9; // Maximum 9 chests per dimension
    public static final int CHEST_SIZE = 27; // 27 slot per chest (3 rows)
    
    /**
     * A new owner starts at the smallest tier, closed, with no chests and a null home location.
     */
    public RenveTixData(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
        this.size = DEFAULT_SIZE;
        this.isOpen = false;
        this.chests = new LinkedHashMap<>();
        this.chestLocations = new LinkedHashMap<>();
    }
    
    /**
     * The size is taken as given and not checked against SIZE_TIERS.
     */
    public RenveTixData(UUID ownerUUID, int size, Location homeLocation) {
        this.ownerUUID = ownerUUID;
        this.size = size;
        this.homeLocation = homeLocation;
        this.isOpen = false;
        this.chests = new LinkedHashMap<>();
        this.chestLocations = new LinkedHashMap<>();
    }
    
    // Upgrade system
    public boolean canUpgrade() {
        // Compares against the top tier only, so size 7 gives true and 9 gives false.
        return size < MAX_SIZE;
    }
    
    /**
     * Returns the first tier above the current size: 5 gives 7, a size of 4 set through setSize
     * gives 5, and 9 finds no larger tier, so the loop ends and MAX_SIZE is returned.
     */
    public int getNextSize() {
        for (int tier : SIZE_TIERS) {
            if (tier > size) return tier;
        }
        return MAX_SIZE;
    }
    
    // Multi-chest management
    public boolean canAddChest() {
        return chests.size() < MAX_CHESTS;
    }
    
    /**
     * The ID comes from the current count, so an empty map yields "chest_0" and the next call
     * yields "chest_1". Returns null once nine chests exist, and no location is recorded.
     */
    public String addChest() {
        if (!canAddChest()) return null;
        String chestId = "chest_" + chests.size();
        chests.put(chestId, new ArrayList<>());
        return chestId;
    }
    
    /**
     * The location is cloned, so later changes to the caller's Location do not move the stored
     * chest. Returns null when the chest limit is reached.
     */
    public String addChest(Location location) {
        if (!canAddChest()) return null;
        String chestId = generateChestId(location);
        chests.put(chestId, new ArrayList<>());
        chestLocations.put(chestId, location.clone());
        return chestId;
    }
    
    private String generateChestId(Location loc) {
        // Uses block coordinates, which are floored. A point at (10.7, 64, -3.2) becomes
        // "chest_10_64_-4".
        return "chest_" + loc.getBlockX() + "_" + loc.getBlockY() + "_" + loc.getBlockZ();
    }
    
    /**
     * The location is dropped even when no item list exists, but the result is true only if an
     * item list was actually removed.
     */
    public boolean removeChest(String chestId) {
        chestLocations.remove(chestId);
        return chests.remove(chestId) != null;
    }
    
    // Remove chest by location in world
    public boolean removeChestAt(Location location) {
        String chestId = getChestIdAt(location);
        if (chestId != null) {
            return removeChest(chestId);
        }
        return false;
    }
    
    // Get chest ID at world location
    public String getChestIdAt(Location location) {
        // Scans every stored location and compares the world and the block coordinates, so any
        // point inside the same block matches. Returns the first match in iteration order, or null
        // if none matches.
        for (Map.Entry<String, Location> entry : chestLocations.entrySet()) {
            Location loc = entry.getValue();
            if (loc != null && loc.getWorld().equals(location.getWorld()) &&
                loc.getBlockX() == location.getBlockX() && 
                loc.getBlockY() == location.getBlockY() && 
                loc.getBlockZ() == location.getBlockZ()) {
                return entry.getKey();
            }
        }
        return null;
    }
    
    // Check if chest exists at location
    public boolean hasChestAt(Location location) {
        return getChestIdAt(location) != null;
    }
    
    public List<ItemStack> getChest(String chestId) {
        return chests.get(chestId);
    }
    
    /**
     * A shallow copy: the list is new but holds the same ItemStack objects. An unknown ID gives an
     * empty list instead of null.
     */
    public List<ItemStack> getChestCopy(String chestId) {
        List<ItemStack> list = chests.get(chestId);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }
    
    /**
     * Returns the live map, so changes made by the caller alter this data directly.
     */
    public Map<String, List<ItemStack>> getAllChests() {
        return chests;
    }
    
    public Set<String> getChestIds() {
        // A live key-set view of the chest map, not a snapshot.
        return chests.keySet();
    }
    
    public int getChestCount() {
        return chests.size();
    }
    
    public boolean hasChest(String chestId) {
        return chests.containsKey(chestId);
    }
    
    public void setChests(Map<String, List<ItemStack>> chests) {
        // A null argument is replaced by an empty map so the other methods can iterate without
        // null checks. A non-null map is stored as given, not copied.
        this.chests = chests != null ? chests : new LinkedHashMap<>();
    }
    
    /**
     * Bersihkan item yang invalid (air, null, barrier) dari semua chest
     * DAN item dengan nama kosong
     */
    public void cleanInvalidItems() {
        for (List<ItemStack> chestItems : chests.values()) {
            // An entry is dropped if it is null, AIR, BARRIER, or has a display name set that is
            // empty. Items with no display name at all are kept.
            chestItems.removeIf(item -> {
                if (item == null) return true;
                if (item.getType() == Material.AIR) return true;
                if (item.getType() == Material.BARRIER) return true;
                
                ItemMeta meta = item.getItemMeta();
                if (meta != null && meta.hasDisplayName()) {
                    String name = meta.getDisplayName();
                    if (name == null || name.isEmpty()) return true;
                }
                return false;
            });
        }
    }
    
    public Map<String, Location> getChestLocations() {
        return chestLocations;
    }
    
    public void setChestLocations(Map<String, Location> chestLocations) {
        // Like setChests, a null argument becomes an empty map and a non-null map is kept by
        // reference.
        this.chestLocations = chestLocations != null ? chestLocations : new LinkedHashMap<>();
    }
    
    public Location getChestLocation(String chestId) {
        return chestLocations.get(chestId);
    }
    
    // Legacy compatibility - operates on the first chest
    public boolean addItem(ItemStack item) {
        // Rejects null and any air type. When there are no chests, one is created as "chest_0".
        if (item == null || item.getType().isAir()) return false;
        if (chests.isEmpty()) {
            addChest();
        }
        // Add to first chest
        String firstChestId = chests.keySet().iterator().next();
        List<ItemStack> chestItems = chests.get(firstChestId);
        chestItems.add(item.clone());
        return true;
    }
    
    public boolean removeItem(ItemStack item) {
        if (item == null || item.getType().isAir()) return false;
        // Searches every chest in order and stops at the first stored stack that isSimilar to the
        // request and has at least the requested amount.
        for (List<ItemStack> chestItems : chests.values()) {
            Iterator<ItemStack> it = chestItems.iterator();
            while (it.hasNext()) {
                ItemStack stored = it.next();
                if (stored.isSimilar(item) && stored.getAmount() >= item.getAmount()) {
                    // For example, stored 10 minus requested 4 leaves 6. A stored 3 cannot cover a
                    // request of 4 and is skipped, even if other similar stacks together would
                    // cover it.
                    stored.setAmount(stored.getAmount() - item.getAmount());
                    if (stored.getAmount() <= 0) {
                        it.remove();
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    public List<ItemStack> getItems() {
        if (chests.isEmpty()) return new ArrayList<>();
        // Returns the live first list, so edits change the stored chest; getItemsCopy below
        // returns a shallow copy instead.
        return chests.values().iterator().next();
    }
    
    public List<ItemStack> getItemsCopy() {
        if (chests.isEmpty()) return new ArrayList<>();
        return new ArrayList<>(chests.values().iterator().next());
    }
    
    public void clearItems() {
        if (!chests.isEmpty()) {
            // Only the first chest is cleared; the other chests keep their items.
            chests.values().iterator().next().clear();
        }
    }
    
    // JSON Serialization
    public String serializeItemsToJson() {
        // The output is one object: "chests" maps each chest ID to its item list, and each chest
        // that has a location adds a sibling key "<id>_location".
        Map<String, Object> chestMap = new LinkedHashMap<>();
        Map<String, List<Map<String, Object>>> chestsData = new LinkedHashMap<>();
        
        for (Map.Entry<String, List<ItemStack>> entry : chests.entrySet()) {
            List<Map<String, Object>> itemList = new ArrayList<>();
            for (ItemStack item : entry.getValue()) {
                // Null and air entries are skipped, so a written list can be shorter than the list
                // in memory.
                if (item != null && !item.getType().isAir()) {
                    Map<String, Object> itemMap = new LinkedHashMap<>();
                    itemMap.put("type", item.getType().name());
                    itemMap.put("amount", item.getAmount());
                    itemMap.put("durability", item.getDurability());
                    // The whole item (contents, pages, effects, all meta); the fields beside it stay for older readers
                    itemMap.put("bytes", Base64.getEncoder().encodeToString(item.serializeAsBytes()));
                    
                    // Name, lore and enchantments are also written as plain fields; the reader
                    // uses them only when an entry has no "bytes".
                    if (item.hasItemMeta()) {
                        ItemMeta meta = item.getItemMeta();
                        if (meta.hasDisplayName()) {
                            itemMap.put("displayName", meta.getDisplayName());
                        }
                        if (meta.hasLore()) {
                            itemMap.put("lore", meta.getLore());
                        }
                        if (meta.hasEnchants()) {
                            Map<String, Integer> enchants = new LinkedHashMap<>();
                            for (Map.Entry<Enchantment, Integer> e : meta.getEnchants().entrySet()) {
                                // Written as the namespaced key string, which the reader turns
                                // back into an enchantment with NamespacedKey.fromString.
                                enchants.put(e.getKey().getKey().toString(), e.getValue());
                            }
                            itemMap.put("enchants", enchants);
                        }
                    }
                    itemList.add(itemMap);
                }
            }
            chestsData.put(entry.getKey(), itemList);
            
            // Save location if exists
            Location loc = chestLocations.get(entry.getKey());
            // Only the world name and x, y and z are stored; yaw and pitch are not.
            if (loc != null) {
                Map<String, Object> locMap = new LinkedHashMap<>();
                locMap.put("world", loc.getWorld().getName());
                locMap.put("x", loc.getX());
                locMap.put("y", loc.getY());
                locMap.put("z", loc.getZ());
                chestMap.put(entry.getKey() + "_location", locMap);
            }
        }
        
        chestMap.put("chests", chestsData);
        return gson.toJson(chestMap);
    }
    
    public void deserializeItemsFromJson(String json) {
        // Both maps are cleared before parsing. Null, empty or unparsable input therefore leaves
        // no chests, and a failure partway keeps only what was loaded before it.
        chests.clear();
        chestLocations.clear();
        
        if (json == null || json.isEmpty()) return;
        
        try {
            // Parse as generic map first
            Type mapType = new TypeToken<Map<String, Object>>(){}.getType();
            // Parsed untyped first, so every JSON number arrives as a Double.
            Map<String, Object> chestMap = gson.fromJson(json, mapType);
            
            if (chestMap == null) return;
            
            // Load chests
            if (chestMap.containsKey("chests")) {
                Type chestsType = new TypeToken<Map<String, List<Map<String, Object>>>>(){}.getType();
                // The "chests" value is turned back into JSON and parsed again with a typed token,
                // which yields typed nested lists and maps.
                Map<String, List<Map<String, Object>>> chestsData = gson.fromJson(gson.toJson(chestMap.get("chests")), chestsType);
                
                if (chestsData != null) {
                    for (Map.Entry<String, List<Map<String, Object>>> entry : chestsData.entrySet()) {
                        List<ItemStack> items = new ArrayList<>();
                        for (Map<String, Object> itemMap : entry.getValue()) {
                            try {
                                // When the full serialized item is present, it alone is used for
                                // this entry and the fallback fields are ignored.
                                if (itemMap.get("bytes") instanceof String encoded) {
                                    items.add(ItemStack.deserializeBytes(Base64.getDecoder().decode(encoded)));
                                    continue;
                                }
                                String typeName = (String) itemMap.get("type");
                                Material type = Material.matchMaterial(typeName);
                                // Unknown material names skip the item instead of failing the
                                // chest.
                                if (type == null) continue;
                                
                                // A missing amount means 1. A Double such as 16.0 is read through
                                // Number and becomes 16.
                                int amount = itemMap.containsKey("amount") ? 
                                    ((Number) itemMap.get("amount")).intValue() : 1;
                                short durability = itemMap.containsKey("durability") ? 
                                    ((Number) itemMap.get("durability")).shortValue() : 0;
                                
                                ItemStack item = new ItemStack(type, amount, durability);
                                ItemMeta meta = item.getItemMeta();
                                
                                if (meta != null) {
                                    if (itemMap.containsKey("displayName")) {
                                        meta.setDisplayName((String) itemMap.get("displayName"));
                                    }
                                    if (itemMap.containsKey("lore")) {
                                        @SuppressWarnings("unchecked")
                                        List<String> lore = (List<String>) itemMap.get("lore");
                                        meta.setLore(lore);
                                    }
                                    if (itemMap.containsKey("enchants")) {
                                        // Gson reads untyped JSON numbers as Double
                                        @SuppressWarnings("unchecked")
                                        Map<String, Number> enchants = (Map<String, Number>) itemMap.get("enchants");
                                        if (enchants != null) {
                                            for (Map.Entry<String, Number> e : enchants.entrySet()) {
                                                try {
                                                    // Keys are stored namespaced, e.g. "minecraft:sharpness"
                                                    Enchantment enchant = Enchantment.getByKey(NamespacedKey.fromString(e.getKey()));
                                                    if (enchant != null) {
                                                        // Passing true lets levels above an enchantment's
                                                        // normal maximum be restored unchanged.
                                                        meta.addEnchant(enchant, e.getValue().intValue(), true);
                                                    }
                                                } catch (Exception ignored) {}
                                            }
                                        }
                                    }
                                    item.setItemMeta(meta);
                                }
                                items.add(item);
                            } catch (Exception e) {
                                // A failing item is logged and left out, and the rest of the chest
                                // still loads.
                                e.printStackTrace();
                            }
                        }
                        // The chest is kept even if every item failed, so its ID survives with an
                        // empty list.
                        chests.put(entry.getKey(), items);
                    }
                }
            }
            
            // Load chest locations
            for (String key : chestMap.keySet()) {
                if (key.endsWith("_location")) {
                    // Strips the suffix, so "chest_10_64_-4_location" gives "chest_10_64_-4".
                    String chestId = key.replace("_location", "");
                    Map<String, Object> locMap = (Map<String, Object>) chestMap.get(key);
                    String worldName = (String) locMap.get("world");
                    // If the named world is not loaded, the location is dropped, and the chest's
                    // items remain without a position.
                    World world = Bukkit.getWorld(worldName);
                    if (world != null) {
                        double x = ((Number) locMap.get("x")).doubleValue();
                        double y = ((Number) locMap.get("y")).doubleValue();
                        double z = ((Number) locMap.get("z")).doubleValue();
                        Location loc = new Location(world, x, y, z);
                        chestLocations.put(chestId, loc);
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // For backward compatibility
    public Map<String, Object> serializeItems() {
        // Wraps the whole JSON string under the "chests" key.
        Map<String, Object> serialized = new LinkedHashMap<>();
        serialized.put("chests", serializeItemsToJson());
        return serialized;
    }
    
    public void deserializeItems(Map<String, Object> data) {
        if (data == null) return;
        
        // A JSON string is read from "chests" first, or else from "json". If neither key is
        // present, nothing is cleared and current data stays as it is.
        if (data.containsKey("chests")) {
            // New format
            deserializeItemsFromJson((String) data.get("chests"));
        } else if (data.containsKey("json")) {
            deserializeItemsFromJson((String) data.get("json"));
        }
    }
    
    // Migration from old list format
    public void migrateFromOldFormat(List<ItemStack> oldItems, Location dimensionHome) {
        // Both maps are cleared first, so an empty or null old list leaves the owner with no
        // chests at all.
        chests.clear();
        chestLocations.clear();
        
        if (oldItems == null || oldItems.isEmpty()) return;
        
        // Create first chest at dimension home
        if (dimensionHome != null) {
            // With a home location, the old items go into one chest whose ID comes from the home
            // block and whose location is recorded.
            String chestId = addChest(dimensionHome);
            List<ItemStack> chestItems = chests.get(chestId);
            if (chestItems != null) {
                chestItems.addAll(oldItems);
            }
        } else {
            // Without a home, the items go into "chest_0", which has no location.
            String chestId = addChest();
            chests.get(chestId).addAll(oldItems);
        }
    }
    
    // Getters and setters
    public UUID getOwnerUUID() { return ownerUUID; }
    public int getSize() { return size; }
    public void setSize(int size) { 
        // Any value from 3 through 9 is accepted, including ones that are not tiers such as 4.
        // Values outside the range are ignored without error.
        if (size >= DEFAULT_SIZE && size <= MAX_SIZE) {
            this.size = size; 
        }
    }
    public Location getHomeLocation() { return homeLocation; }
    /**
     * The setters here store the given Location reference directly.
     */
    public void setHomeLocation(Location homeLocation) { this.homeLocation = homeLocation; }
    public Location getOriginLocation() { return originLocation; }
    public void setOriginLocation(Location originLocation) { this.originLocation = originLocation; }
    public boolean isOpen() { return isOpen; }
    public void setOpen(boolean open) { isOpen = open; }
}
