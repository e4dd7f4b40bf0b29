/*
 * Keeps a player's RenveTix data in step with joins, quits and what they do in the room world.
 * Joining loads or builds the room, registers its chests and saves; quitting saves and closes the
 * portal. Inside the room world, right-clicking a registered chest opens the manager's window in
 * its place, placing a block that holds items registers it, and breaking any block unregisters its
 * location.
 */
package com.renvetix.plugin.listeners;

import com.renvetix.plugin.RenveTixPlugin;
import com.renvetix.plugin.dimension.RenveTixData;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Loads and saves each player's dimension, and keeps the chests of their room registered.
 */
public class PlayerListener implements Listener {

    private final RenveTixPlugin plugin;

    public PlayerListener(RenveTixPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();

        // Loads the data, and builds the room on the first visit
        plugin.getRenveTixManager().getDimensionSpawnLocation(uuid);
        // Registers the room's chests, so absorbed items go to a chest that is saved
        plugin.getDimensionInventoryManager().syncFromChestToYaml(uuid);
        // Writes what the two calls above loaded, built or registered to the player's file at
        // once.
        plugin.getRenveTixManager().saveData(uuid);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        plugin.getRenveTixManager().saveData(uuid);
        plugin.getPortalManager().closePortal(uuid);
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || !plugin.getPortalManager().isInOmniWorld(player)) return;

        RenveTixData data = plugin.getRenveTixManager().getOrCreateData(player.getUniqueId());
        // Looks only in the clicking player's own data, so a block not registered for them gives
        // null and the click goes ahead as usual.
        String chestId = data.getChestIdAt(event.getClickedBlock().getLocation());
        if (chestId != null) {
            event.setCancelled(true);
            plugin.getDimensionInventoryManager().openPhysicalChest(player, chestId);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getPortalManager().isInOmniWorld(player)) return;

        if (plugin.getDimensionInventoryManager().hasInventory(event.getBlock().getType())) {
            plugin.getDimensionInventoryManager().registerNewChest(player.getUniqueId(), event.getBlock().getLocation());
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getPortalManager().isInOmniWorld(player)) return;

        // No type check here: every broken block's location is passed, and the manager decides
        // whether a chest was there.
        plugin.getDimensionInventoryManager().unregisterChest(player.getUniqueId(), event.getBlock().getLocation());
    }
}
