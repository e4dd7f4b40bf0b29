/*
 * Builds the chest-style GUI menus for a player's RenveTix dimension and moves items between those
 * menus and the per-player RenveTixData held by RenveTixManager. The main menu's clicks are
 * matched by display-name text and sent to portal, upgrade, info or chest-selector actions. The
 * selector lists chests with each id in the lore, and a click reads that id back to open a
 * detached copy of that chest. openChests links a viewer to the chest they last opened, so
 * saveFromInventory only works after openVirtualChest has run for the same UUID. Physical chest
 * blocks in the dimension are scanned, registered, removed and re-placed to match stored chest
 * locations.
 */
package com.renvetix.plugin.managers;

import com.renvetix.plugin.RenveTixPlugin;
import com.renvetix.plugin.commands.RenveTixCommand;
import com.renvetix.plugin.dimension.RenveTixData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DimensionInventoryManager {
    private final RenveTixPlugin plugin;
    private final RenveTixManager renveTixManager;

    // GUI TITLE'LARI - SABİT DEĞERLER
    public static final String MAIN_MENU_TITLE = "§8§lRenveTix Menu";
    private static final String GUI_INVENTORY_TITLE = "§8§lRenveTix: %player%";
    public static final String ADMIN_INVENTORY_TITLE = "§8§lAdmin: %player%'s Storage";
    public static final String CHEST_SELECTOR_TITLE = "§8§lSelect Chest";

    /**
     * Maps a viewer's UUID to the chest id last opened through openVirtualChest; saveFromInventory
     * reads it to pick the target chest, and a later open overwrites the entry.
     */
    private final Map<UUID, String> openChests = new HashMap<>();

    public DimensionInventoryManager(RenveTixPlugin plugin, RenveTixManager renveTixManager) {
        this.plugin = plugin;
        this.renveTixManager = renveTixManager;
    }

    // ============================================================
    // ANA MENÜ
    // ============================================================
    public void openMainMenu(Player player) {
        // Three rows of nine slots: the buttons sit in the middle row at slots 10 to 15, and the
        // player head sits at slot 18, the start of the bottom row.
        Inventory inv = Bukkit.createInventory(null, 27, MAIN_MENU_TITLE);

        // Portal and dimension state are read once here, so the lore shows the state at build time
        // and does not update while the menu stays open.
        RenveTixData data = renveTixManager.getOrCreateData(player.getUniqueId());
        boolean hasPortal = plugin.getPortalManager().hasActivePortal(player.getUniqueId());
        boolean inOmniWorld = plugin.getPortalManager().isInOmniWorld(player);

        // 1. Open Portal
        inv.setItem(10, createMenuItem(Material.PURPLE_STAINED_GLASS,
                "§d§lOpen Portal",
                "§7Open RenveTix portal",
                hasPortal ? "§cPortal already open!" : "§aClick to open"));

        // 2. Close Portal
        inv.setItem(11, createMenuItem(Material.RED_STAINED_GLASS,
                "§c§lClose Portal",
                "§7Close active portal",
                hasPortal ? "§aClick to close" : "§cNo active portal"));

        // 3. Upgrade
        inv.setItem(12, createMenuItem(Material.LIME_STAINED_GLASS,
                "§a§lUpgrade",
                "§7Upgrade dimension size",
                data.canUpgrade() ?
                        "§aSize: " + data.getSize() + "x" + data.getSize() + " → " + data.getNextSize() + "x" + data.getNextSize() :
                        "§cMaximum reached!"));

        // 4. Info
        inv.setItem(13, createMenuItem(Material.BOOK,
                "§b§lInfo",
                "§7View dimension info",
                "§aClick to view"));

        // 5. Chest Selector
        inv.setItem(14, createMenuItem(Material.CHEST,
                "§6§lInventory",
                "§7View dimension contents",
                "§aClick to open"));

        // 6. Back Button
        inv.setItem(15, createMenuItem(Material.ARROW,
                "§e§lBack",
                "§7Return from dimension",
                inOmniWorld ? "§aClick to exit" : "§cYou are not in dimension"));

        // Player Info
        inv.setItem(18, createMenuItem(Material.PLAYER_HEAD,
                "§8§lPlayer: " + player.getName(),
                "§7Player info",
                "§7Size: " + data.getSize() + "x" + data.getSize()));

        player.openInventory(inv);
    }

    // ============================================================
    // CHEST SELECTOR
    // ============================================================
    public void openPlayerInventory(Player player) {
        openChestSelector(player, player.getUniqueId(), false);
    }

    public void openAdminInventory(Player viewer, Player target) {
        // Data is looked up by the target's UUID but the inventory opens for the viewer, so the
        // viewer sees the target's chest list.
        openChestSelector(viewer, target.getUniqueId(), true);
    }

    private void openChestSelector(Player viewer, UUID targetUUID, boolean isAdmin) {
        RenveTixData data = renveTixManager.getOrCreateData(targetUUID);
        // Icon order and numbering follow this set's iteration order; openVirtualChest walks the
        // same set to number the chest it opens.
        Set<String> chestIds = data.getChestIds();
        int chestCount = chestIds.size();
        int slots = 27;

        Inventory inv;
        if (isAdmin) {
            inv = Bukkit.createInventory(null, slots,
                    ADMIN_INVENTORY_TITLE.replace("%player%", Bukkit.getOfflinePlayer(targetUUID).getName()));
        } else {
            inv = Bukkit.createInventory(null, slots, CHEST_SELECTOR_TITLE);
        }

        // Sadece VARSA chestleri göster
        int slot = 0;
        for (String chestId : chestIds) {
            // Only slots 0 to 17 hold chest icons, so a nineteenth chest and any after it are left
            // off, though chestCount still counts them.
            if (slot >= 18) break; // En fazla 18 chest

            List<ItemStack> items = data.getChestCopy(chestId);
            // Sums stack amounts, so stacks of 64, 64 and 10 show as 138 items, while the colour
            // below uses the number of stacks instead.
            int itemCount = items.stream().mapToInt(ItemStack::getAmount).sum();

            // Chest icon - ilk item'in tipi veya default CHEST
            Material iconMaterial;
            if (!items.isEmpty() && items.get(0) != null) {
                iconMaterial = items.get(0).getType();
            } else {
                iconMaterial = Material.CHEST;
            }

            // Dolu/boş durumuna göre renk
            double percentage = (double) items.size() / RenveTixData.CHEST_SIZE * 100; // Virtual chest boyutu

            // The fill level is the stored stack count over RenveTixData.CHEST_SIZE. With a size
            // of 27, 10 stacks give about 37 percent and show green, 15 give about 56 and show
            // yellow, and 22 or more reach 80 and show red.
            String color;
            String icon;
            if (percentage < 40) {
                color = "§a";
                icon = "🟢";
            } else if (percentage < 80) {
                color = "§e";
                icon = "🟡";
            } else {
                color = "§c";
                icon = "🔴";
            }

            // Sabit 5 satırlık lore; kullanılmayan satırlar boş kalır
            String[] lore = new String[5];
            // The id line must keep this exact prefix, because handleChestSelectorClick finds the
            // chest id by matching and stripping it.
            lore[0] = "§8ID: " + chestId;
            lore[1] = color + icon + " " + itemCount + " items";

            // İlk 3 item'i göster
            int previewCount = Math.min(items.size(), 3);
            // Preview lines fill lore positions 2 to 4, one per stack for at most three stacks,
            // with underscores turned into spaces, such as OAK LOG x12.
            for (int i = 0; i < previewCount; i++) {
                ItemStack item = items.get(i);
                String itemName = item.getType().toString().replace("_", " ");
                int amount = item.getAmount();
                lore[i + 2] = "§f• " + itemName + " x" + amount;
            }

            // The number shown is the menu position counted from 1, not part of the chest id.
            String displayName = "§e§l📦 Chest " + (slot + 1);
            inv.setItem(slot, createMenuItem(iconMaterial, displayName, lore));
            slot++;
        }

        // Eğer hiç chest yoksa
        if (chestCount == 0) {
            // Slot 13 is the centre of the 27-slot grid, so the notice stands alone when the loop
            // placed nothing.
            inv.setItem(13, createMenuItem(Material.BARRIER,
                    "§c§lNo Chest Found",
                    "§7Add chest to dimension",
                    "§ePlace inventory block in RenveTix"));
        }

        viewer.openInventory(inv);
    }

    // ============================================================
    // SEÇİLEN CHEST'İ AÇ (OYUNCUNUN PHYSICAL CHEST'İ)
    // ============================================================
    public void openPhysicalChest(Player player, String chestId) {
        // Opens the same detached copy as openVirtualChest, and only the false flag differs, which
        // picks the red Chest title instead of the View title.
        openVirtualChest(player, chestId, false);
    }

    // ============================================================
    // SEÇİLEN CHEST'İ AÇ (VIRTUAL GUI)
    // ============================================================
    public void openVirtualChest(Player player, String chestId) {
        // Passing true selects the RenveTix View title; in this class the flag changes only the
        // title.
        openVirtualChest(player, chestId, true);
    }

    private void openVirtualChest(Player player, String chestId, boolean viewOnly) {
        // The chest is looked up in the data of the player who opens it.
        RenveTixData data = renveTixManager.getOrCreateData(player.getUniqueId());

        // MEMORY'DEN KOPYA AL
        List<ItemStack> items = data.getChestCopy(chestId);

        // Göstermek için chest numarasını bul
        int chestNumber = 1;
        // Walks the ids in the selector's order so the title number matches the icon. For ids a,
        // b, c and a request for c the loop stops at idx 3, and an unknown id keeps the default of
        // 1.
        Set<String> chestIds = data.getChestIds();
        int idx = 1;
        for (String id : chestIds) {
            if (id.equals(chestId)) {
                chestNumber = idx;
                break;
            }
            idx++;
        }

        // 27 slotluk virtual chest (3 sıra)
        int slots = RenveTixData.CHEST_SIZE;

        String title;
        if (viewOnly) {
            title = "§8§lRenveTix View " + chestNumber;
        } else {
            title = "§c§lChest " + chestNumber;
        }

        // The inventory has no holder, so it is a detached copy; edits reach the stored chest only
        // when saveFromInventory copies them back.
        Inventory virtualChest = Bukkit.createInventory(null, slots, title);

        // Chest içeriğini doldur
        fillInventory(virtualChest, items, slots);
        // The chest is recorded before the inventory opens, so a later saveFromInventory for this
        // UUID knows which chest the contents came from.
        openChests.put(player.getUniqueId(), chestId);
        player.openInventory(virtualChest);
    }

    // ============================================================
    // GUI'DEN ITEM KAYDET (MEMORY'YE)
    // ============================================================
    public void saveFromInventory(UUID uuid, Inventory inv) {
        String chestId = openChests.get(uuid);
        if (chestId == null) return;

        List<ItemStack> items = new ArrayList<>();
        // Empty, air and barrier slots are dropped and the rest are cloned, so the saved list has
        // no gaps and slot positions are not kept.
        for (ItemStack item : inv) {
            if (item != null && !item.getType().isAir() && item.getType() != Material.BARRIER) {
                items.add(item.clone());
            }
        }

        RenveTixData data = renveTixManager.getOrCreateData(uuid);

        // MEMORY'YE KAYDET
        List<ItemStack> chestItems = data.getChest(chestId);
        // The stored list is cleared and refilled in place, so any holder of that same list sees
        // the new contents. An unknown id writes no items, but the data is still saved.
        if (chestItems != null) {
            chestItems.clear();
            chestItems.addAll(items);
        }

        // Kaydet
        renveTixManager.saveData(uuid);
    }

    // ============================================================
    // CHEST'LERİ OTOMATİK TESPİT ET VE KAYDET
    // ============================================================
    public void detectAndRegisterChests(UUID uuid, Location homeLoc) {
        if (homeLoc == null || homeLoc.getWorld() == null) return;

        RenveTixData data = renveTixManager.getOrCreateData(uuid);

        // Zaten chest'ler varsa sadece yeniden oluştur
        if (data.getChestCount() > 0) {
            // Once any chest is registered, no scan runs; only missing blocks for known chests are
            // put back.
            rebuildPhysicalChests(data);
            return;
        }

        World world = homeLoc.getWorld();
        // The int cast truncates toward zero, so an X of -3.5 becomes -3 and 3.5 becomes 3.
        int baseX = (int) homeLoc.getX();
        int baseZ = (int) homeLoc.getZ();
        int size = data.getSize();
        int floorY = 64;

        // Sadece platform alanını tara
        for (int x = baseX - 1; x < baseX + size; x++) {
            // Covers one block before the base up to one before base plus size: with base X 100
            // and size 5 that is X 99 to 104, and the same for Z, at Y 63 to 67 around the fixed
            // floor of 64.
            for (int z = baseZ - 1; z < baseZ + size; z++) {
                for (int y = floorY - 1; y <= floorY + 3; y++) {
                    Block block = world.getBlockAt(x, y, z);
                    Location blockLoc = block.getLocation();

                    // Eğer EnderChest ise ATLA!
                    if (hasInventory(block.getType()) && !isEnderChest(block.getType())) {
                        // Checking hasChestAt first keeps a location from being registered twice.
                        if (!data.hasChestAt(blockLoc)) {
                            data.addChest(blockLoc);
                        }
                    }
                }
            }
        }

        // Eğer hiç chest yoksa TEK BİR chest ekle
        if (data.getChestCount() == 0) {
            // When no container is found, one chest is registered at base X plus 1, Y 64, base Z
            // plus 1, and a chest block is placed there so the location has a real block.
            Location defaultLoc = new Location(world, baseX + 1, floorY, baseZ + 1);
            data.addChest(defaultLoc);
            world.getBlockAt(defaultLoc).setType(Material.CHEST);
        } else {
            // Mevcut chest'leri yeniden oluştur
            rebuildPhysicalChests(data);
        }
    }

    // ============================================================
    // PHYSICAL CHEST'LERİ YENİDEN OLUŞTUR
    // ============================================================
    public void rebuildPhysicalChests(RenveTixData data) {
        // Only chests in the home location's world are rebuilt; entries stored in another world
        // are skipped.
        if (data.getHomeLocation() == null) return;
        World world = data.getHomeLocation().getWorld();
        if (world == null) return;

        for (Map.Entry<String, Location> entry : data.getChestLocations().entrySet()) {
            Location loc = entry.getValue();
            if (loc.getWorld().equals(world)) {
                Block block = world.getBlockAt(loc);
                // Only air is replaced, so an existing block at a chest location is never
                // overwritten.
                if (block.getType() == Material.AIR) {
                    block.setType(Material.CHEST);
                }
            }
        }
    }

    // ============================================================
    // YENİ CHEST KAYDET (Blok eklenince)
    // ============================================================
    public void registerNewChest(UUID uuid, Location blockLoc) {
        RenveTixData data = renveTixManager.getOrCreateData(uuid);

        // Zaten kayıtlı mı?
        if (data.hasChestAt(blockLoc)) return;

        // Limit kontrolü
        if (!data.canAddChest()) return;

        // Duplicate locations and a reached chest limit both return before this line, so a
        // rejected block leaves the data unchanged and unsaved.
        data.addChest(blockLoc);
        renveTixManager.saveData(uuid);
    }

    // ============================================================
    // CHEST SİL (Blok kırılınca)
    // ============================================================
    public void unregisterChest(UUID uuid, Location blockLoc) {
        RenveTixData data = renveTixManager.getOrCreateData(uuid);
        // Chests are found by block location; a location with no registered chest is ignored and
        // nothing is saved.
        String chestId = data.getChestIdAt(blockLoc);
        if (chestId != null) {
            data.removeChest(chestId);
            renveTixManager.saveData(uuid);
        }
    }

    // ============================================================
    // CHEST SELECTOR'I YENİDEN AÇ
    // ============================================================
    public void refreshChestSelector(Player player) {
        openChestSelector(player, player.getUniqueId(), false);
    }

    // ============================================================
    // HELPER METHODS
    // ============================================================
    public boolean hasInventory(Material type) {
        // Block types counted as containers when the platform is scanned; crafting tables and
        // lecterns count too, and ender chests are not listed.
        return type == Material.CHEST ||
                type == Material.BARREL ||
                type == Material.HOPPER ||
                type == Material.DISPENSER ||
                type == Material.DROPPER ||
                type == Material.FURNACE ||
                type == Material.BLAST_FURNACE ||
                type == Material.SMOKER ||
                type == Material.CRAFTING_TABLE ||
                type == Material.BREWING_STAND ||
                type == Material.LECTERN;
    }

    private boolean isEnderChest(Material type) {
        return type == Material.ENDER_CHEST;
    }

    private List<ItemStack> loadItemsFromYaml(UUID uuid) {
        RenveTixData data = renveTixManager.getOrCreateData(uuid);
        return data.getItemsCopy();
    }

    /**
     * Each item keeps its list index as its slot. A null or air entry leaves that slot empty, and
     * entries past maxSlots are not shown.
     */
    private void fillInventory(Inventory inv, List<ItemStack> items, int maxSlots) {
        for (int i = 0; i < Math.min(items.size(), maxSlots); i++) {
            ItemStack item = items.get(i);
            if (item != null && !item.getType().isAir()) {
                inv.setItem(i, item.clone());
            }
        }
    }

    /**
     * If the material has no item meta, the item is returned without a name or lore.
     */
    private ItemStack createMenuItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }

    // ============================================================
    // GUI TIKLAMA HANDLERLARI
    // ============================================================
    public void handleMenuClick(Player player, ItemStack clickedItem) {
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;
        String name = clickedItem.getItemMeta().getDisplayName();
        // Every click on an item with meta closes the menu first, so a click on the player head,
        // which matches no keyword, just closes it.
        player.closeInventory();

        // Buttons are matched by substrings of their display names, checked in this order, so a
        // renamed button in openMainMenu must keep its keyword.
        if (name.contains("Open Portal")) {
            // The portal state is checked again at click time, because the menu lore may be stale.
            if (plugin.getPortalManager().hasActivePortal(player.getUniqueId())) {
                player.sendMessage(ChatColor.RED + "Portal already open!");
                return;
            }
            plugin.getPortalManager().openPortal(player);

        } else if (name.contains("Close Portal")) {
            if (!plugin.getPortalManager().hasActivePortal(player.getUniqueId())) {
                player.sendMessage(ChatColor.YELLOW + "No active portal!");
                return;
            }
            plugin.getPortalManager().closePortal(player.getUniqueId());
            player.sendMessage(ChatColor.RED + "Portal closed.");

        } else if (name.contains("Upgrade")) {
            RenveTixData data = renveTixManager.getOrCreateData(player.getUniqueId());
            if (!data.canUpgrade()) {
                player.sendMessage(ChatColor.RED + "Dimension already at maximum size!");
                return;
            }
            // The size limit is checked before upgradeSpace is called, so a click at maximum size
            // only sends a message.
            plugin.getRenveTixManager().upgradeSpace(player);

        } else if (name.contains("Info")) {
            RenveTixCommand.sendInfoMessage(plugin, player);

        } else if (name.contains("Inventory")) {
            openPlayerInventory(player);

        } else if (name.contains("Back")) {
            if (!plugin.getPortalManager().isInOmniWorld(player)) {
                player.sendMessage(ChatColor.RED + "You are not in dimension!");
                return;
            }
            plugin.getPortalManager().teleportBack(player);
        }
    }

    public void handleChestSelectorClick(Player player, ItemStack clickedItem) {
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;
        ItemMeta meta = clickedItem.getItemMeta();
        if (meta == null || !meta.hasLore()) return;

        // Lore'dan chest ID'yi al
        List<String> lore = meta.getLore();
        String chestId = null;
        for (String line : lore) {
            // The id is the text after the prefix written by openChestSelector; icons without it,
            // such as the no-chest barrier, open nothing.
            if (line.startsWith("§8ID: ")) {
                chestId = line.replace("§8ID: ", "");
                break;
            }
        }

        if (chestId != null) {
            // Uses the public view-only overload, so a chest picked here gets the RenveTix View
            // title.
            openVirtualChest(player, chestId);
        }
    }

    // ============================================================
    // DİĞER METODLAR
    // ============================================================
    public void syncFromChestToYaml(UUID uuid) {
        RenveTixData data = renveTixManager.getOrCreateData(uuid);
        Location homeLoc = data.getHomeLocation();
        if (homeLoc == null || homeLoc.getWorld() == null) return;
        // detectAndRegisterChests only rebuilds when chests already exist, so this scans only for
        // a player with a home location and no registered chests.
        detectAndRegisterChests(uuid, homeLoc);
    }

    public void addItemToYaml(UUID uuid, ItemStack item) {
        RenveTixData data = renveTixManager.getOrCreateData(uuid);
        // The item goes into the data's own item list, not into any chest, and the data is saved
        // right away.
        data.addItem(item);
        renveTixManager.saveData(uuid);
    }
}
