/*
 * Runs per-player portals on a Bukkit server and moves players and items between the normal world
 * and each player's RenveTix dimension. openPortal checks a cooldown, places a portal in front of
 * the player and starts two repeating scheduler tasks, one drawing a rotating particle ring and
 * one pulling nearby dropped items into the owner's dimension data. It may also start a one-shot
 * auto-close timer. closePortal stops all of these. Three concurrent maps keyed by owner UUID hold
 * the shared state: live portals, last-open times and pending auto-close tasks. The teleport
 * methods store the origin in player metadata and in dimension data, syncItemsToChests mirrors
 * stored items into two physical chests, and all storage goes through the plugin's RenveTix
 * manager.
 */
package com.renvetix.plugin.managers;

import com.renvetix.plugin.RenveTixPlugin;
import com.renvetix.plugin.dimension.RenveTixData;
import com.renvetix.plugin.portal.OmniPortal;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages all active portals: creation, animation, item absorption,
 * player teleportation, and auto-close timers.
 */
public class PortalManager {

    /**
     * Source of config values, the scheduler owner for every task started here, and the RenveTix
     * manager used for dimension data.
     */
    private final RenveTixPlugin plugin;

    /** Active portals indexed by owner UUID */
    private final ConcurrentHashMap<UUID, OmniPortal> activePortals = new ConcurrentHashMap<>();

    /** Cooldown tracker: UUID → timestamp of last portal open */
    private final ConcurrentHashMap<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    /** Auto-close scheduled tasks: UUID → task */
    private final ConcurrentHashMap<UUID, BukkitTask> autoCloseTasks = new ConcurrentHashMap<>();

    public PortalManager(RenveTixPlugin plugin) {
        this.plugin = plugin;
    }

    // ─────────────────────────────────────────────────────────────────
    //  Portal Lifecycle
    // ─────────────────────────────────────────────────────────────────

    /**
     * Opens an OmniPortal for the given player, replacing any portal already open.
     * Returns false if on cooldown or the location is too cramped.
     */
    public boolean openPortal(Player player) {
        UUID uuid = player.getUniqueId();
        // Cooldown in seconds, 5 when the config key is missing.
        int cooldownSec = plugin.getConfig().getInt("portal.cooldown", 5);

        // Cooldown check
        if (isOnCooldown(uuid, cooldownSec)) {
            // Whole seconds are dropped from elapsed time, so with a 5 s cooldown and 2300 ms
            // elapsed the player is told 5 - 2 = 3.
            long remaining = getRemainingCooldown(uuid, cooldownSec);
            String msg = plugin.getConfig()
                    .getString("messages.cooldown", "Wait %seconds% more seconds.")
                    .replace("%seconds%", String.valueOf(remaining));
            player.sendMessage(ChatColor.YELLOW + msg);
            return false;
        }

        // Already has portal
        if (activePortals.containsKey(uuid)) {
            // Closing the old portal first cancels its particle, absorb and auto-close tasks, so
            // they cannot act on the new one.
            closePortal(uuid);
        }

        // Calculate portal location (in front of player, 2.5 blocks ahead)
        Location portalCenter = player.getLocation().clone()
                .add(player.getLocation().getDirection().normalize().multiply(2.5));
        // Y is reset to one block above the feet, so pitch does not raise or lower the portal. The
        // horizontal distance still shrinks with pitch, though: looking 60° down puts it only
        // about 1.25 blocks ahead.
        portalCenter.setY(player.getLocation().getY() + 1.0);

        // Check enough free space
        if (!portalCenter.getBlock().isEmpty()
                || !portalCenter.clone().add(0, 1, 0).getBlock().isEmpty()) {
            // Both the center block and the block above it must be empty; otherwise nothing is
            // created and no cooldown is recorded.
            player.sendMessage(ChatColor.RED + "Location is too cramped to open a portal!");
            return false;
        }

        double radius = plugin.getConfig().getDouble("portal.radius", 1.5);
        OmniPortal portal = new OmniPortal(uuid, portalCenter, radius);
        // Must be active before the tasks start, because both task bodies return early while the
        // portal is inactive.
        portal.setActive(true);

        // Start particle animation
        BukkitTask particleTask = startParticleAnimation(portal);
        portal.setParticleTask(particleTask);

        // Start item absorption
        BukkitTask absorbTask = startItemAbsorption(portal, player);
        portal.setAbsorbTask(absorbTask);

        activePortals.put(uuid, portal);
        // The cooldown timestamp is only written once a portal has actually opened.
        cooldowns.put(uuid, System.currentTimeMillis());

        // Auto-close timer
        int duration = plugin.getConfig().getInt("portal.duration", 30);
        // A duration of zero or less disables auto-close, so the portal stays until closed
        // elsewhere.
        if (duration > 0) {
            BukkitTask autoCloseTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Only closes the portal if the map still holds this exact portal object, not a
                // newer one opened under the same UUID.
                if (activePortals.containsKey(uuid) && activePortals.get(uuid) == portal) {
                    closePortal(uuid);
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null) {
                        String closeMsg = plugin.getConfig()
                                .getString("messages.portal-closed", "Portal closed.");
                        p.sendMessage(ChatColor.RED + closeMsg);
                    }
                }
                // Drops the map entry whether or not a close happened here.
                autoCloseTasks.remove(uuid);
            }, duration * 20L);
            // The delay is duration × 20 ticks, so the default 30 s becomes 600 ticks.
            autoCloseTasks.put(uuid, autoCloseTask);
        }

        // Confirm message
        String openMsg = plugin.getConfig().getString("messages.portal-opened", "Portal opened!");
        player.sendMessage(ChatColor.LIGHT_PURPLE + openMsg);
        // playSound on the player is heard by the owner only.
        player.playSound(portalCenter, Sound.BLOCK_PORTAL_TRAVEL, 0.3f, 1.5f);

        return true;
    }

    /**
     * Closes a portal for the given player UUID.
     */
    public void closePortal(UUID uuid) {
        // Removing first makes repeated calls harmless: a second call finds nothing and returns.
        OmniPortal portal = activePortals.remove(uuid);
        if (portal == null) return;

        // Marks the portal inactive so any task run still queued returns without effect.
        portal.setActive(false);

        // Cancel particle task
        if (portal.getParticleTask() != null) {
            portal.getParticleTask().cancel();
        }
        if (portal.getAbsorbTask() != null) {
            portal.getAbsorbTask().cancel();
        }

        // Cancel auto-close timer
        BukkitTask autoCloseTask = autoCloseTasks.remove(uuid);
        if (autoCloseTask != null) {
            autoCloseTask.cancel();
        }

        // Closing effect
        Location center = portal.getCenter();
        // Guards against a center whose world is no longer available before spawning effects.
        if (center.getWorld() != null) {
            center.getWorld().spawnParticle(
                    Particle.PORTAL, center, 80, 0.5, 1.0, 0.5, 0.3);
            center.getWorld().playSound(center, Sound.BLOCK_PORTAL_TRIGGER, 0.5f, 0.5f);
        }
    }

    /**
     * Closes all active portals.
     */
    public void closeAllPortals() {
        // Iterates over a snapshot of the keys, because closePortal removes entries from the live
        // map.
        new HashSet<>(activePortals.keySet()).forEach(this::closePortal);
    }

    // ─────────────────────────────────────────────────────────────────
    //  Particle Animation
    // ─────────────────────────────────────────────────────────────────

    private BukkitTask startParticleAnimation(OmniPortal portal) {
        // Create a ring of portal particles that rotate
        final double[] angle = {0};
        // The angle lives in a one-element array so the lambda can change it between runs. Each
        // portal keeps its own angle.
        return Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!portal.isActive()) return;

            Location center = portal.getCenter();
            World world = center.getWorld();
            // The ring radius comes from the portal, which is set from portal.radius when it
            // opens.
            double r = portal.getRadius();

            // Ring of particles
            int points = 36;
            // There are 36 points, spaced 10° apart around the ring.
            for (int i = 0; i < points; i++) {
                double theta = (2 * Math.PI / points) * i + angle[0];
                double px = r * Math.cos(theta);
                double py = r * Math.sin(theta);
                // Offsets only change X and Y, so the ring always stands upright in the X-Y plane
                // whatever way the owner was facing.
                Location particleLoc = center.clone().add(px, py, 0);
                world.spawnParticle(Particle.PORTAL, particleLoc, 1, 0, 0, 0, 0);
                world.spawnParticle(Particle.WITCH, particleLoc, 1, 0.05, 0.05, 0.05, 0);
            }

            // Inner glow
            world.spawnParticle(Particle.END_ROD, center, 3, 0.2, 0.3, 0.2, 0.02);

            // At 0.1 rad per run and one run every 2 ticks, a full turn takes about 63 runs,
            // roughly 126 ticks.
            angle[0] += 0.1;
        }, 0, 2L); // run every 2 ticks
    }

    // ─────────────────────────────────────────────────────────────────
    //  Item Absorption
    // ─────────────────────────────────────────────────────────────────

    private BukkitTask startItemAbsorption(OmniPortal portal, Player owner) {
        // Read once when the task starts, so config changes do not affect portals that are already
        // open.
        double absorbRadius = plugin.getConfig().getDouble("portal.item-absorb-radius", 1.5);

        return Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!portal.isActive()) return;

            Location center = portal.getCenter();
            World world = center.getWorld();

            // Find items nearby
            world.getNearbyEntities(center, absorbRadius, absorbRadius, absorbRadius).stream()
                    .filter(e -> e instanceof Item)
                    .forEach(e -> {
                        // Every item entity inside the box is handled, including items dropped by
                        // other players.
                        Item itemEntity = (Item) e;
                        ItemStack item = itemEntity.getItemStack();

                        // Absorption effect
                        world.spawnParticle(Particle.PORTAL,
                                e.getLocation(), 15, 0.1, 0.1, 0.1, 0.5);
                        world.playSound(e.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.5f, 1.5f);

                        // Store in dimension
                        boolean stored = storeItemInDimension(owner.getUniqueId(), item);
                        if (stored) {
                            // The entity is removed only after the item is stored. A rejected item
                            // stays on the ground and is tried again on the next run, 10 ticks
                            // later, with the failure message repeated each time.
                            itemEntity.remove();
                            String msg = plugin.getConfig().getString("messages.item-absorbed", "Item absorbed!");
                            owner.sendMessage(ChatColor.GOLD + msg + " §7(" + item.getType().name() + " x" + item.getAmount() + ")");
                        } else {
                            owner.sendMessage(ChatColor.RED + "§cFailed to store item to dimension!");
                        }
                    });
        }, 0, 10L); // every 10 ticks (half second)
    }

    // ─────────────────────────────────────────────────────────────────
    //  Teleportation
    // ─────────────────────────────────────────────────────────────────

    /**
     * Adds an item to the owner's dimension data and saves it if accepted.
     */
    private boolean storeItemInDimension(UUID uuid, ItemStack item) {
        // Creates the data record when none exists, so absorption works even before the owner has
        // visited the dimension.
        RenveTixData data = plugin.getRenveTixManager().getOrCreateData(uuid);

        // RenveTixData.addItem decides whether the item is accepted; a false result leaves the
        // data unchanged from this method's point of view.
        boolean added = data.addItem(item);
        if (added) {
            // Saves after every accepted item rather than in batches.
            plugin.getRenveTixManager().saveData(uuid);
            return true;
        }

        return false;
    }

    /**
     * Teleports a player to their RenveTix dimension room.
     */
    public void teleportToRenveTix(Player player) {
        Location destination = plugin.getRenveTixManager()
                .getDimensionSpawnLocation(player.getUniqueId());

        // A null destination means the manager could not provide a spawn point, so the player is
        // not moved and no origin is stored.
        if (destination == null) {
            player.sendMessage(ChatColor.RED + "Failed to create RenveTix dimension!");
            return;
        }

        // Store origin location as metadata and in dimension data
        Location originLoc = player.getLocation().clone();
        // The metadata copy lives only on the in-memory player. The copy in the data record is
        // persisted through saveData.
        player.setMetadata("renvetix_origin",
                new FixedMetadataValue(plugin, originLoc));

        // Also save in RenveTixData
        RenveTixData data = plugin.getRenveTixManager().getData(player.getUniqueId());
        // getData can return null, unlike getOrCreateData. In that case only the metadata records
        // the origin.
        if (data != null) {
            data.setOriginLocation(originLoc);
            plugin.getRenveTixManager().saveData(player.getUniqueId());
        }

        // Teleport with arrival effect
        player.teleport(destination);
        player.playSound(destination, Sound.BLOCK_PORTAL_TRAVEL, 1.0f, 1.5f);
        player.sendMessage(ChatColor.LIGHT_PURPLE + "§5Welcome to your RenveTix!");
        player.sendActionBar(ChatColor.LIGHT_PURPLE + "✦ RenveTix Dimension ✦");

        // Arrival particles
        destination.getWorld().spawnParticle(Particle.PORTAL, destination,
                60, 0.5, 1.0, 0.5, 0.5);
    }

    /**
     * Syncs all items from RenveTixData to the physical chests in the dimension.
     * If no chests exist, it builds the room first.
     */
    public void syncItemsToChests(UUID uuid) {
        RenveTixData data = plugin.getRenveTixManager().getOrCreateData(uuid);
        Location homeLoc = data.getHomeLocation();
        // Without a home location in a loaded world there is nowhere to place chests, so nothing
        // happens.
        if (homeLoc == null || homeLoc.getWorld() == null) return;

        World world = homeLoc.getWorld();
        // The int cast truncates toward zero. Home X 10.5 gives baseX 9 and chests at X 10 and 11,
        // but -3.7 truncates to -3, not -4.
        int baseX = (int) homeLoc.getX() - 1;
        int baseZ = (int) homeLoc.getZ() - 1;
        // The chest row is always read at Y 64, whatever the home location's height.
        int floorY = 64;

        // Ensure chunks are loaded (block coordinates converted to chunk coordinates)
        Chunk chunk1 = world.getChunkAt((baseX + 1) >> 4, baseZ >> 4, true);
        // Shifting right by 4 turns a block coordinate into a chunk coordinate: block 10 is in
        // chunk 0, and block -1 is in chunk -1.
        Chunk chunk2 = world.getChunkAt((baseX + 2) >> 4, baseZ >> 4, true);

        // Works on a copy, so filling the chests never changes the stored list.
        List<ItemStack> items = data.getItemsCopy();
        int[] chestXPositions = new int[]{baseX + 1, baseX + 2};
        
        // Counts how many of the two expected chest positions actually hold a chest.
        int chestCount = 0;
        for (int cx : chestXPositions) {
            Block block = world.getBlockAt(cx, floorY, baseZ);
            if (block.getType() == Material.CHEST) {
                chestCount++;
            }
        }

        // If no chests exist, rebuild the room
        if (chestCount == 0) {
            // The room is rebuilt only when neither chest is found; a single surviving chest skips
            // the rebuild.
            plugin.getRenveTixManager().buildDimensionRoom(uuid, world, baseX, baseZ, data.getSize());
            plugin.getRenveTixManager().saveData(uuid);
        }

        // Try to place items into chests
        for (int cx : chestXPositions) {
            Block block = world.getBlockAt(cx, floorY, baseZ);
            if (block.getType() == Material.CHEST) {
                Chest chest = (Chest) block.getState();
                
                // Clear chest first to avoid duplicates
                chest.getInventory().clear();
                
                // Determine which 27 items belong to this chest (each chest holds half)
                for (int slot = 0; slot < RenveTixData.CHEST_SIZE; slot++) {
                    // The first chest shows list indices 0 to CHEST_SIZE-1, and the second shows
                    // CHEST_SIZE onward. Items past twice CHEST_SIZE do not appear in either
                    // chest.
                    int itemIndex = (cx == chestXPositions[0] ? 0 : RenveTixData.CHEST_SIZE) + slot;
                    if (itemIndex < items.size()) {
                        ItemStack item = items.get(itemIndex);
                        // Null and air entries leave their slot empty after the clear.
                        if (item != null && !item.getType().isAir()) {
                            // Cloning keeps the chest from sharing stack objects with the copied
                            // list.
                            chest.getInventory().setItem(slot, item.clone());
                        }
                    }
                }
                chest.update();
                chest.update(true); // Force update
            }
        }
        
        // Reload the chunks holding the chests
        world.getChunkAt(chunk1.getX(), chunk1.getZ(), true);
        world.getChunkAt(chunk2.getX(), chunk2.getZ(), true);
    }

    /**
     * Teleports a player back to their origin location.
     */
    public void teleportBack(Player player) {
        Location origin = null;
        UUID uuid = player.getUniqueId();
        
        // Check from data object first
        RenveTixData data = plugin.getRenveTixManager().getData(uuid);
        if (data != null) {
            // The persisted origin in the data record is checked before the metadata.
            origin = data.getOriginLocation();
        }

        // Fallback to metadata
        if (origin == null && player.hasMetadata("renvetix_origin")) {
            // Takes the first metadata value and casts it to Location, the type teleportToRenveTix
            // stores under this key.
            origin = (Location) player.getMetadata("renvetix_origin").get(0).value();
        }

        if (origin == null) {
            player.sendMessage(ChatColor.RED + "No saved origin location found!");
            return;
        }

        // Only the metadata is cleared; the origin in the data record is kept, so a later call can
        // still use it.
        player.removeMetadata("renvetix_origin", plugin);

        player.teleport(origin);
        player.playSound(origin, Sound.BLOCK_PORTAL_TRAVEL, 1.0f, 0.8f);
        player.sendMessage(ChatColor.GREEN + "You have returned to the world!");
    }

    // ─────────────────────────────────────────────────────────────────
    //  Getters & Helpers
    // ─────────────────────────────────────────────────────────────────

    public boolean hasActivePortal(UUID uuid) {
        return activePortals.containsKey(uuid);
    }

    public OmniPortal getPortal(UUID uuid) {
        return activePortals.get(uuid);
    }

    public boolean isInOmniWorld(Player player) {
        String worldName = plugin.getConfig().getString("space.world-name", "renvetix_world");
        // Exact, case-sensitive match against the configured world name, defaulting to
        // renvetix_world.
        return player.getWorld().getName().equals(worldName);
    }

    private boolean isOnCooldown(UUID uuid, int seconds) {
        if (!cooldowns.containsKey(uuid)) return false;
        long elapsed = System.currentTimeMillis() - cooldowns.get(uuid);
        // Strictly less than: with 5 s, 4999 ms elapsed is still on cooldown and 5000 ms is not.
        return elapsed < (seconds * 1000L);
    }

    private long getRemainingCooldown(UUID uuid, int seconds) {
        if (!cooldowns.containsKey(uuid)) return 0;
        long elapsed = System.currentTimeMillis() - cooldowns.get(uuid);
        // Clamped at zero, so a clock jump or a shortened cooldown never shows a negative wait.
        return Math.max(0, seconds - (elapsed / 1000));
    }
}
