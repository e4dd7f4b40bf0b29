/*
 * Decides what a click, drag or close in an inventory window does by the window's title alone.
 * Clicks in the menu and the chest selector are cancelled and the clicked item is handed to the
 * manager, which acts on it. Admin and view windows take no clicks or drags at all. Chest windows
 * stay editable, and closing one saves its contents as the closing player's storage.
 */
package com.renvetix.plugin.listeners;

import com.renvetix.plugin.RenveTixPlugin;
import com.renvetix.plugin.managers.DimensionInventoryManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Routes clicks in the RenveTix windows to DimensionInventoryManager and saves an edited chest when it closes.
 */
public class InventoryClickListener implements Listener {

    // Titles DimensionInventoryManager.openVirtualChest gives: view only, and the editable physical chest
    private static final String VIEW_TITLE_PREFIX = "§8§lRenveTix View ";
    private static final String CHEST_TITLE_PREFIX = "§c§lChest ";

    private final RenveTixPlugin plugin;

    public InventoryClickListener(RenveTixPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        DimensionInventoryManager manager = plugin.getDimensionInventoryManager();

        // Cancelling keeps the button out of the player's hands; the clicked item can be null for
        // an empty slot, and the manager gets it as it is.
        if (title.equals(DimensionInventoryManager.MAIN_MENU_TITLE)) {
            event.setCancelled(true);
            manager.handleMenuClick(player, event.getCurrentItem());
        } else if (title.equals(DimensionInventoryManager.CHEST_SELECTOR_TITLE)) {
            event.setCancelled(true);
            manager.handleChestSelectorClick(player, event.getCurrentItem());
        } else if (isAdminTitle(title) || title.startsWith(VIEW_TITLE_PREFIX)) {
            // View only: handleChestSelectorClick would open the viewer's own chest, not the target's
            event.setCancelled(true);
        }
    }

    // A drag is no click: the locked windows refuse it too
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        String title = event.getView().getTitle();
        if (title.equals(DimensionInventoryManager.MAIN_MENU_TITLE) || title.equals(DimensionInventoryManager.CHEST_SELECTOR_TITLE)
                || isAdminTitle(title) || title.startsWith(VIEW_TITLE_PREFIX)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // The click handler never cancels in these windows, so edits stand; the save uses the
        // closer's UUID, so the contents go to that player's own chests.
        if (event.getView().getTitle().startsWith(CHEST_TITLE_PREFIX)) {
            plugin.getDimensionInventoryManager().saveFromInventory(event.getPlayer().getUniqueId(), event.getInventory());
        }
    }

    /**
     * Splits the template at %player% into the text before and after the name, so a title matches
     * whatever name lies between and the admin window of any player counts.
     */
    private boolean isAdminTitle(String title) {
        String[] parts = DimensionInventoryManager.ADMIN_INVENTORY_TITLE.split("%player%");
        return title.startsWith(parts[0]) && title.endsWith(parts[1]);
    }
}
