package com.renvetix.plugin.listeners;

import com.renvetix.plugin.RenveTixPlugin;
import com.renvetix.plugin.managers.PortalManager;
import com.renvetix.plugin.portal.OmniPortal;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Takes a player who walks into their own open portal to their RenveTix room.
 */
public class PortalInteractListener implements Listener {

    private final RenveTixPlugin plugin;

    public PortalInteractListener(RenveTixPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        PortalManager portalManager = plugin.getPortalManager();
        // Runs on every move; only the mover's own portal counts, so others walking through it
        // stay where they are.
        OmniPortal portal = portalManager.getPortal(player.getUniqueId());
        if (portal == null || !portal.isPlayerInPortal(event.getTo())) return;

        // Close it first, or /renvetix back would drop the player into it again
        portalManager.closePortal(player.getUniqueId());
        portalManager.teleportToRenveTix(player);
        portalManager.syncItemsToChests(player.getUniqueId());
    }
}
