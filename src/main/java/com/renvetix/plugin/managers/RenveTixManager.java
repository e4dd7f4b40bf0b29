/*
 * Keeps each player's dimension state in memory, reads it from per-player YAML files (falling back
 * to an older JSON layout), and writes it back to YAML. Every player's room sits in one shared
 * void End world, in a grid slot chosen from the player's UUID, and is built from purpur blocks
 * around a configurable square size. The constructor makes sure that world exists before it loads
 * any files, because loading looks up saved world names through Bukkit. Upgrades take the
 * configured items from the player, enlarge the size, rebuild the room in place and save.
 */
package com.renvetix.plugin.managers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renvetix.plugin.RenveTixPlugin;
import com.renvetix.plugin.dimension.RenveTixData;
import com.renvetix.plugin.generator.VoidChunkGenerator;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RenveTixManager {
    private final RenveTixPlugin plugin;
    /**
     * In-memory cache of every loaded player; getOrCreateData, loadAllData, getPlayerIndex and
     * saveData all read or fill it, and saveData only writes players found here.
     */
    private final ConcurrentHashMap<UUID, RenveTixData> playerData = new ConcurrentHashMap<>();
    private final File dataFolder;
    /**
     * Distance in blocks between neighbouring grid slots; a room's walls span size + 2 blocks from
     * its slot origin.
     */
    private static final int DIMENSION_SPACING = 100;

    public RenveTixManager(RenveTixPlugin plugin) {
        this.plugin = plugin;
        this.dataFolder = new File(plugin.getDataFolder(), "playerdata");
        if (!dataFolder.exists() && !dataFolder.mkdirs()) {
            plugin.getLogger().warning("Failed to create playerdata folder!");
        }
        // Must run before loadAllData: saved homes are resolved with Bukkit.getWorld, and if the
        // world were not loaded yet every home would come back null and its chests would be
        // dropped.
        getOrCreateOmniWorld();
        loadAllData();
    }

    /**
     * Cache first, then the YAML or legacy JSON file, then a fresh record that is saved at once;
     * data loaded from a file is not re-saved here, so legacy JSON becomes YAML only on a later
     * saveData.
     */
    public RenveTixData getOrCreateData(UUID uuid) {
        if (!playerData.containsKey(uuid)) {
            RenveTixData loadedData = loadDataFromFile(uuid);
            if (loadedData != null) {
                playerData.put(uuid, loadedData);
                return loadedData;
            }
            RenveTixData data = new RenveTixData(uuid);
            playerData.put(uuid, data);
            // If loadDataFromFile threw, execution never reaches this save, so an unreadable file
            // is not overwritten by a blank record.
            saveData(uuid);
        }
        return playerData.get(uuid);
    }

    /**
     * Returns null when neither a .yml nor a .json file exists or the YAML lacks a uuid key; a
     * file that exists but fails to parse raises IllegalStateException instead.
     */
    private RenveTixData loadDataFromFile(UUID uuid) {
        File ymlFile = new File(dataFolder, uuid + ".yml");
        if (!ymlFile.exists()) {
            File jsonFile = new File(dataFolder, uuid + ".json");
            return jsonFile.exists() ? loadFromLegacyJson(jsonFile, uuid) : null;
        }

        try {
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.load(ymlFile);

            String uuidStr = yaml.getString("uuid");
            if (uuidStr == null) return null;

            int size = yaml.getInt("size", RenveTixData.DEFAULT_SIZE);

            Location homeLoc = null;
            // A home whose world is not loaded stays null rather than failing the load.
            if (yaml.contains("home.world")) {
                World world = Bukkit.getWorld(yaml.getString("home.world", "renvetix_world"));
                if (world != null) {
                    homeLoc = new Location(world, yaml.getDouble("home.x"), yaml.getDouble("home.y"), yaml.getDouble("home.z"));
                }
            }

            Location originLoc = null;
            if (yaml.contains("origin.world")) {
                World world = Bukkit.getWorld(yaml.getString("origin.world"));
                if (world != null) {
                    originLoc = new Location(world, yaml.getDouble("origin.x"), yaml.getDouble("origin.y"), yaml.getDouble("origin.z"));
                }
            }

            RenveTixData data = new RenveTixData(uuid, size, homeLoc);
            if (originLoc != null) {
                data.setOriginLocation(originLoc);
            }

            // Chest coordinates are stored without a world and are placed in the home world, so
            // chests are restored only when the home resolved; otherwise they are left out of the
            // map passed to setChestLocations.
            if (yaml.contains("chests")) {
                Map<String, Location> chestLocations = new LinkedHashMap<>();
                for (String chestId : yaml.getConfigurationSection("chests").getKeys(false)) {
                    int x = yaml.getInt("chests." + chestId + ".x");
                    int y = yaml.getInt("chests." + chestId + ".y");
                    int z = yaml.getInt("chests." + chestId + ".z");
                    
                    if (homeLoc != null && homeLoc.getWorld() != null) {
                        Location loc = new Location(homeLoc.getWorld(), x, y, z);
                        chestLocations.put(chestId, loc);
                        
                        // The chest list is looked up again after addChest, because addChest is
                        // what creates the list the saved items are appended to.
                        List<ItemStack> chestItems = data.getChest(chestId);
                        if (chestItems == null) {
                            data.addChest(loc);
                        }
                        
                        String itemsBase64 = yaml.getString("chests." + chestId + ".items");
                        List<ItemStack> items = deserializeItemsFromBase64(itemsBase64);
                        chestItems = data.getChest(chestId);
                        if (chestItems != null && !items.isEmpty()) {
                            chestItems.addAll(items);
                        }
                    }
                }
                // Replaces the data's chest locations with exactly the ones read from the file.
                data.setChestLocations(chestLocations);
            }

            data.cleanInvalidItems();
            return data;

        } catch (Exception e) {
            plugin.getLogger().severe("Error loading YAML: " + e.getMessage());
            e.printStackTrace();
            // Rethrowing, rather than returning null, stops getOrCreateData from treating the
            // player as new and saving over the file.
            throw new IllegalStateException("Cannot load " + ymlFile.getName() + ", left as it is", e);
        }
    }

    /**
     * Reads the older JSON layout: size, a home object with world and x/y/z, and an inventory
     * string whose shape decides how items are read.
     */
    private RenveTixData loadFromLegacyJson(File file, UUID uuid) {
        try {
            String json = Files.readString(file.toPath());
            JsonObject jsonObj = JsonParser.parseString(json).getAsJsonObject();

            int size = jsonObj.has("size") ? jsonObj.get("size").getAsInt() : RenveTixData.DEFAULT_SIZE;

            Location homeLoc = null;
            if (jsonObj.has("home")) {
                JsonObject homeObj = jsonObj.getAsJsonObject("home");
                String worldName = homeObj.get("world").getAsString();
                World world = Bukkit.getWorld(worldName);
                if (world != null) {
                    double x = homeObj.get("x").getAsDouble();
                    double y = homeObj.get("y").getAsDouble();
                    double z = homeObj.get("z").getAsDouble();
                    homeLoc = new Location(world, x, y, z);
                }
            }

            RenveTixData data = new RenveTixData(uuid, size, homeLoc);

            if (jsonObj.has("inventory")) {
                String inventoryJson = jsonObj.get("inventory").getAsString();
                
                // An inventory string that begins with a JSON array holds plain maps of type,
                // amount and durability; anything else is handed to deserializeItemsFromJson.
                if (inventoryJson.trim().startsWith("[")) {
                    // Gson turns untyped JSON numbers into Double, which is why amount and
                    // durability are read through Number below.
                    List<Map<String, Object>> oldItems = new Gson().fromJson(inventoryJson, new TypeToken<List<Map<String, Object>>>(){}.getType());
                    if (oldItems != null && !oldItems.isEmpty()) {
                        List<ItemStack> convertedItems = new ArrayList<>();
                        for (Map<String, Object> itemMap : oldItems) {
                            try {
                                String typeName = (String) itemMap.get("type");
                                Material type = Material.matchMaterial(typeName);
                                if (type == null) continue;
                                
                                // An entry with a missing or unknown type, or a value of the wrong
                                // kind, throws or hits the null check and is skipped without
                                // stopping the rest.
                                int amount = itemMap.containsKey("amount") ? ((Number) itemMap.get("amount")).intValue() : 1;
                                short durability = itemMap.containsKey("durability") ? ((Number) itemMap.get("durability")).shortValue() : 0;
                                
                                ItemStack item = new ItemStack(type, amount, durability);
                                convertedItems.add(item);
                            } catch (Exception e) {
                                continue;
                            }
                        }
                        // The converted items and the home are passed together to
                        // migrateFromOldFormat.
                        data.migrateFromOldFormat(convertedItems, homeLoc);
                    }
                } else {
                    data.deserializeItemsFromJson(inventoryJson);
                }
            }

            data.cleanInvalidItems();
            return data;

        } catch (Exception e) {
            plugin.getLogger().severe("Error loading legacy JSON data for " + uuid + ": " + e.getMessage());
            e.printStackTrace();
            throw new IllegalStateException("Cannot load " + file.getName() + ", left as it is", e);
        }
    }

    /**
     * Same map-to-ItemStack conversion as the legacy loader: null or empty input gives an empty
     * list, and entries with unknown types or bad values are skipped.
     */
    private List<ItemStack> convertToItemStackList(List<Map<String, Object>> itemMaps) {
        if (itemMaps == null || itemMaps.isEmpty()) return new ArrayList<>();
        
        List<ItemStack> items = new ArrayList<>();
        for (Map<String, Object> itemMap : itemMaps) {
            try {
                String typeName = (String) itemMap.get("type");
                Material type = Material.matchMaterial(typeName);
                if (type == null) continue;
                
                int amount = itemMap.containsKey("amount") ? ((Number) itemMap.get("amount")).intValue() : 1;
                short durability = itemMap.containsKey("durability") ? ((Number) itemMap.get("durability")).shortValue() : 0;
                
                ItemStack item = new ItemStack(type, amount, durability);
                items.add(item);
            } catch (Exception e) {
                continue;
            }
        }
        return items;
    }

    /**
     * Reads the cache only; returns null for a player not loaded yet, without touching disk.
     */
    public RenveTixData getData(UUID uuid) {
        return playerData.get(uuid);
    }

    /**
     * Returns the live map itself, so changes made by a caller affect this manager.
     */
    public ConcurrentHashMap<UUID, RenveTixData> getAllData() {
        return playerData;
    }

    /**
     * Uses the configured world name; if no world of that name is loaded, WorldCreator loads it
     * from disk or generates it as an End world with the void generator, and the result is null if
     * creation fails.
     */
    public World getOrCreateOmniWorld() {
        String worldName = plugin.getConfig().getString("space.world-name", "renvetix_world");
        World world = Bukkit.getWorld(worldName);

        if (world == null) {
            plugin.getLogger().info("Creating RenveTix world: " + worldName);

            WorldCreator creator = new WorldCreator(worldName);
            creator.environment(World.Environment.THE_END);
            creator.generator(new VoidChunkGenerator());

            world = creator.createWorld();

            if (world != null) {
                world.setGameRule(GameRule.DO_MOB_SPAWNING, false);
                world.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
                plugin.getLogger().info("RenveTix world created successfully!");
            }
        }

        return world;
    }

    /**
     * Gives the saved home if there is one; otherwise picks a free grid slot, records its spawn as
     * the home, builds the room and saves.
     */
    public Location getDimensionSpawnLocation(UUID uuid) {
        RenveTixData data = getOrCreateData(uuid);
        if (data.getHomeLocation() != null) return data.getHomeLocation();

        World omniWorld = getOrCreateOmniWorld();
        int playerIndex = getPlayerIndex(uuid);

        // Fifty slots per row; for example index 123 gives x = 23 × 100 = 2300 and z = 1 × 100 =
        // 100, with the spawn at 2301.5, 65, 101.5, one block in from the wall corner.
        int x = (playerIndex % 50) * DIMENSION_SPACING;
        int z = (playerIndex / 50) * DIMENSION_SPACING;
        int y = 65;

        Location spawnLoc = new Location(omniWorld, x + 1.5, y, z + 1.5);
        // The home is recorded only after getPlayerIndex ran, so the player's own entry could not
        // mark the chosen slot as taken.
        data.setHomeLocation(spawnLoc);

        buildDimensionRoom(uuid, omniWorld, x, z, data.getSize());
        saveData(uuid);

        return spawnLoc;
    }

    /**
     * Rebuilds a size × size room whose interior starts at baseX, baseZ: floor at y 63, walls at y
     * 64 to 67 one block outside the interior, ceiling at y 68.
     */
    public void buildDimensionRoom(UUID uuid, World world, int baseX, int baseZ, int size) {
        int floorY = 64;
        int wallHeight = 4;

        // Clears the box of the new size, so walls of a smaller, earlier room that now fall inside
        // it are removed; blocks are matched by type alone.
        for (int x = baseX - 1; x <= baseX + size; x++) {
            for (int y = floorY; y <= floorY + wallHeight + 1; y++) {
                for (int z = baseZ - 1; z <= baseZ + size; z++) {
                    // Only the old walls and lantern go; the player's blocks and chests stay
                    Block block = world.getBlockAt(x, y, z);
                    if (block.getType() == Material.PURPUR_PILLAR || block.getType() == Material.SEA_LANTERN) {
                        block.setType(Material.AIR);
                    }
                }
            }
        }

        // The floor and ceiling cover only the interior; the walls below stand one block outside
        // it on every side.
        for (int x = baseX; x < baseX + size; x++) {
            for (int z = baseZ; z < baseZ + size; z++) {
                world.getBlockAt(x, floorY - 1, z).setType(Material.PURPUR_BLOCK);
                world.getBlockAt(x, floorY + wallHeight, z).setType(Material.END_STONE_BRICKS);
            }
        }

        // The two z-walls include both corner columns, so the x-walls below repeat the corners
        // harmlessly.
        for (int x = baseX - 1; x <= baseX + size; x++) {
            for (int y = floorY; y < floorY + wallHeight; y++) {
                world.getBlockAt(x, y, baseZ - 1).setType(Material.PURPUR_PILLAR);
                world.getBlockAt(x, y, baseZ + size).setType(Material.PURPUR_PILLAR);
            }
        }

        for (int z = baseZ - 1; z <= baseZ + size; z++) {
            for (int y = floorY; y < floorY + wallHeight; y++) {
                world.getBlockAt(baseX - 1, y, z).setType(Material.PURPUR_PILLAR);
                world.getBlockAt(baseX + size, y, z).setType(Material.PURPUR_PILLAR);
            }
        }

        // The chest goes one block in from the x origin on the first interior row and is set on
        // every rebuild; the lantern hangs just under the ceiling at the centre, for example base
        // + 2 for size 5.
        placeChest(world, baseX + 1, floorY, baseZ);
        world.getBlockAt(baseX + size / 2, floorY + wallHeight - 1, baseZ + size / 2).setType(Material.SEA_LANTERN);
    }

    private void placeChest(World world, int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(Material.CHEST);
    }

    /**
     * Returns false and messages the player when the size cannot grow or the cost cannot be paid;
     * on success items are removed before the size changes and the room is rebuilt.
     */
    public boolean upgradeSpace(Player player) {
        RenveTixData data = getOrCreateData(player.getUniqueId());
        if (!data.canUpgrade()) {
            player.sendMessage(ChatColor.RED + "Your dimension has reached maximum size (9x9)!");
            return false;
        }
        String matName = plugin.getConfig().getString("space.upgrade-cost.material", "DIAMOND");
        int amount = plugin.getConfig().getInt("space.upgrade-cost.amount", 5);
        // Material.getMaterial needs the exact enum name; an unknown name falls through to the
        // failure message, just like too few items.
        Material mat = Material.getMaterial(matName);
        if (mat != null && player.getInventory().containsAtLeast(new ItemStack(mat), amount)) {
            player.getInventory().removeItem(new ItemStack(mat, amount));
            int newSize = data.getNextSize();
            data.setSize(newSize);

            Location homeLoc = data.getHomeLocation();
            if (homeLoc != null) {
                World omniWorld = homeLoc.getWorld();
                // Undoes the +1.5 offset from getDimensionSpawnLocation, for example a home at
                // 2301.5 gives (int) 2301.5 − 1 = 2300; this lands on the slot origin only while
                // the home is still that spawn point.
                int baseX = (int) homeLoc.getX() - 1;
                int baseZ = (int) homeLoc.getZ() - 1;
                buildDimensionRoom(player.getUniqueId(), omniWorld, baseX, baseZ, newSize);
            }

            saveData(player.getUniqueId());

            String msg = plugin.getConfig().getString("messages.upgrade-success", "Upgrade successful to %size%x%size%!").replace("%size%", String.valueOf(newSize));
            player.sendMessage(ChatColor.GREEN + msg);
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1, 1);
            return true;
        } else {
            // The failure text can use %amount% and %material% as placeholders, filled with the
            // configured cost.
            String msg = plugin.getConfig().getString("messages.upgrade-failed", "Upgrade failed!").replace("%amount%", String.valueOf(amount)).replace("%material%", matName);
            player.sendMessage(ChatColor.RED + msg);
            return false;
        }
    }

    // The slot the UUID hashes to, or the next one no other player's room stands in
    private int getPlayerIndex(UUID uuid) {
        // Java's % keeps the sign, so the remainder lies in −2499 to 2499 and abs maps it to 0 to
        // 2499; for example a hash of −7501 gives −1, then start 1.
        int start = Math.abs(uuid.hashCode() % 2500);
        for (int i = 0; i < 2500; i++) {
            int index = (start + i) % 2500;
            double x = (index % 50) * DIMENSION_SPACING + 1.5;
            double z = (index / 50) * DIMENSION_SPACING + 1.5;
            if (playerData.values().stream().map(RenveTixData::getHomeLocation)
                    .noneMatch(home -> home != null && home.getX() == x && home.getZ() == z)) {
                return index;
            }
        }
        // When all 2500 slots are taken by loaded players, the hashed slot is returned and shared.
        return start;
    }

    /**
     * Two layers: each item becomes Base64 of Paper's serializeAsBytes, the strings become a JSON
     * array, and that JSON is Base64-encoded as UTF-8; null or empty input gives an empty string.
     */
    private String serializeItemsToBase64(List<ItemStack> items) {
        if (items == null || items.isEmpty()) return "";
        
        try {
            List<String> serialized = new ArrayList<>();
            for (ItemStack item : items) {
                if (item == null || item.getType().isAir()) continue;
                
                // Null and air stacks are skipped, so they are absent after a reload.
                serialized.add(Base64.getEncoder().encodeToString(item.serializeAsBytes()));
            }
            
            String json = new Gson().toJson(serialized);
            // The throw below escapes into saveData's catch before yaml.save runs, so the player's
            // file stays as it was.
            return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            plugin.getLogger().severe("Error serializing items: " + e.getMessage());
            e.printStackTrace();
            throw new IllegalStateException("Items not saved", e);
        }
    }

    /**
     * Reverses serializeItemsToBase64; null or empty input gives an empty list, and any decoding
     * error becomes an IllegalStateException that loadDataFromFile rethrows.
     */
    private List<ItemStack> deserializeItemsFromBase64(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return new ArrayList<>();
        }
        
        try {
            byte[] bytes = Base64.getDecoder().decode(base64);
            String json = new String(bytes, StandardCharsets.UTF_8);
            
            Type listType = new TypeToken<List<Object>>(){}.getType();
            List<Object> serialized = new Gson().fromJson(json, listType);
            
            List<ItemStack> items = new ArrayList<>();
            if (serialized != null) {
                // Each item as Paper's bytes; files of earlier versions hold maps
                for (Object entry : serialized) {
                    // Gson reads JSON strings as String and JSON objects as maps, which decides
                    // between the byte form and ItemStack.deserialize.
                    @SuppressWarnings("unchecked")
                    ItemStack item = entry instanceof String encoded ? ItemStack.deserializeBytes(Base64.getDecoder().decode(encoded))
                            : ItemStack.deserialize((Map<String, Object>) entry);
                    items.add(item);
                }
            }
            
            return items;
        } catch (Exception e) {
            plugin.getLogger().severe("Error deserializing items: " + e.getMessage());
            e.printStackTrace();
            throw new IllegalStateException("Chest items unreadable", e);
        }
    }

    /**
     * Builds the whole file from scratch each time, so keys the data no longer holds are dropped;
     * players not in the cache are ignored.
     */
    public void saveData(UUID uuid) {
        RenveTixData data = playerData.get(uuid);
        if (data == null) return;

        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        File ymlFile = new File(dataFolder, uuid + ".yml");

        try {
            YamlConfiguration yaml = new YamlConfiguration();
            
            yaml.set("uuid", uuid.toString());
            yaml.set("size", data.getSize());
            
            if (data.getHomeLocation() != null) {
                Location loc = data.getHomeLocation();
                // A home whose world is gone throws here, and the catch below then leaves the old
                // file untouched.
                yaml.set("home.world", loc.getWorld().getName());
                yaml.set("home.x", loc.getX());
                yaml.set("home.y", loc.getY());
                yaml.set("home.z", loc.getZ());
            }
            
            if (data.getOriginLocation() != null) {
                Location loc = data.getOriginLocation();
                yaml.set("origin.world", loc.getWorld().getName());
                yaml.set("origin.x", loc.getX());
                yaml.set("origin.y", loc.getY());
                yaml.set("origin.z", loc.getZ());
            }
            
            for (Map.Entry<String, Location> entry : data.getChestLocations().entrySet()) {
                String chestId = entry.getKey();
                Location loc = entry.getValue();
                // Only block coordinates are saved per chest; the loader places them back in the
                // home world.
                yaml.set("chests." + chestId + ".x", loc.getBlockX());
                yaml.set("chests." + chestId + ".y", loc.getBlockY());
                yaml.set("chests." + chestId + ".z", loc.getBlockZ());
                
                List<ItemStack> items = data.getChestCopy(chestId);
                String itemsBase64 = serializeItemsToBase64(items);
                yaml.set("chests." + chestId + ".items", itemsBase64);
            }

            // The write happens only after every value was built, so a failure earlier leaves the
            // previous file as it was.
            yaml.save(ymlFile);

        } catch (Exception e) {
            plugin.getLogger().severe("Error saving YAML: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Loads only .yml files at startup; legacy JSON players are loaded later, on demand, through
     * getOrCreateData.
     */
    private void loadAllData() {
        File[] files = dataFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return;

        for (File file : files) {
            String fileName = file.getName();
            // A name that is not a UUID fails in UUID.fromString and is only logged, as are files
            // that fail to load; those players stay out of the cache.
            String uuidStr = fileName.replace(".yml", "");
            try {
                UUID uuid = UUID.fromString(uuidStr);
                RenveTixData data = loadDataFromFile(uuid);
                if (data != null) {
                    playerData.put(uuid, data);
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load data from " + fileName + ": " + e.getMessage());
            }
        }
    }
}
