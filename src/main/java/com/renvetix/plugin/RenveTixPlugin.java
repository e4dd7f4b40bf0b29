/*
 * Plugin entry point that builds the shared managers and connects them to the server. On enable it
 * writes the default config if none exists, creates the dimension data manager, the portal manager
 * and the inventory manager, registers three event listeners and the renvetix command, and
 * publishes itself through a static instance. On disable it saves every owner's data and then
 * closes all portals. Other classes reach the managers through the getters here.
 */
package com.renvetix.plugin;

import com.renvetix.plugin.commands.RenveTixCommand;
import com.renvetix.plugin.listeners.InventoryClickListener;
import com.renvetix.plugin.listeners.PlayerListener;
import com.renvetix.plugin.listeners.PortalInteractListener;
import com.renvetix.plugin.managers.DimensionInventoryManager;
import com.renvetix.plugin.managers.RenveTixManager;
import com.renvetix.plugin.managers.PortalManager;

import java.util.UUID;

import org.bukkit.plugin.java.JavaPlugin;

public class RenveTixPlugin extends JavaPlugin {
    
    /**
     * Stays null until onEnable runs, so getInstance returns null before the plugin is enabled.
     */
    private static RenveTixPlugin instance;
    private RenveTixManager renveTixManager;
    private PortalManager portalManager;
    private DimensionInventoryManager dimensionInventoryManager;
    
    @Override
    public void onEnable() {
        // Assigned before any manager or listener is constructed, so a constructor that calls
        // getInstance sees this plugin.
        instance = this;
        
        // Save default config
        saveDefaultConfig();
        
        // Initialize managers
        renveTixManager = new RenveTixManager(this);
        portalManager = new PortalManager(this);
        // Built after renveTixManager because it receives that manager in its constructor.
        dimensionInventoryManager = new DimensionInventoryManager(this, renveTixManager);
        
        // Register listeners
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new PortalInteractListener(this), this);
        getServer().getPluginManager().registerEvents(new InventoryClickListener(this), this);
        
        // Register commands
        getCommand("renvetix").setExecutor(new RenveTixCommand(this));
        // The executor and the tab completer are two separate RenveTixCommand objects, each
        // holding only the plugin reference.
        getCommand("renvetix").setTabCompleter(new RenveTixCommand(this));
        
        getLogger().info("RenveTix telah aktif! Dimensi siap dibuka.");
    }
    
    @Override
    public void onDisable() {
        // Save all dimension data
        if (renveTixManager != null) {
            // The null checks around these loops cover an onEnable that stopped before the
            // managers were assigned. Each owner key currently held by the data manager is saved
            // one at a time.
            for (UUID uuid : renveTixManager.getAllData().keySet()) {
                renveTixManager.saveData(uuid);
            }
        }
        
        // Close all portals
        if (portalManager != null) {
            // Runs after all data has been saved.
            portalManager.closeAllPortals();
        }
    }
    
    public static RenveTixPlugin getInstance() {
        return instance;
    }
    
    public RenveTixManager getRenveTixManager() {
        return renveTixManager;
    }
    
    public PortalManager getPortalManager() {
        return portalManager;
    }
    
    public DimensionInventoryManager getDimensionInventoryManager() {
        return dimensionInventoryManager;
    }
}
