/*
 * Handles the renvetix command and its tab completion for players. onCommand accepts only players
 * with the use permission, opens the main GUI menu when no argument or an unknown one is given,
 * and otherwise sends the lowercased first argument, several of which have alternate aliases, to a
 * handler. Each handler checks its own precondition, such as whether the player is in the
 * dimension world or has an active portal, and then delegates to the portal, data or inventory
 * manager reached through the plugin. The admin and reload subcommands also require the admin
 * permission.
 */
package com.renvetix.plugin.commands;

import com.renvetix.plugin.RenveTixPlugin;
import com.renvetix.plugin.dimension.RenveTixData;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class RenveTixCommand implements CommandExecutor, TabCompleter {
    
    private final RenveTixPlugin plugin;
    
    public RenveTixCommand(RenveTixPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Senders that are not players, such as the console, are turned away with a message.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
            // Returning true tells Bukkit the command was handled, so it does not print the
            // plugin.yml usage text.
            return true;
        }
        
        Player player = (Player) sender;
        
        // Check permission
        if (!player.hasPermission("renvetix.use")) {
            player.sendMessage(ChatColor.RED + plugin.getConfig().getString("messages.no-permission"));
            return true;
        }
        
        // A bare command opens the GUI menu rather than printing help.
        if (args.length == 0) {
            // Open GUI menu when no arguments
            plugin.getDimensionInventoryManager().openMainMenu(player);
            return true;
        }
        
        // Lowercasing makes matching case-insensitive, so "OPEN" and "Buka" both reach handleOpen.
        // Stacked case labels fall through to share a handler.
        switch (args[0].toLowerCase()) {
            case "open":
            case "buka":
                handleOpen(player);
                break;
                
            case "close":
            case "tutup":
                handleClose(player);
                break;
                
            case "upgrade":
                handleUpgrade(player);
                break;
                
            case "info":
                handleInfo(player);
                break;
                
            case "back":
            case "keluar":
                handleBack(player);
                break;
                
            case "inventory":
            case "inv":
            case "isi":
                handleInventory(player);
                break;
                
            case "admin":
                handleAdmin(player, args);
                break;
                
            case "reload":
                handleReload(player);
                break;
                
            // Any unrecognised first argument opens the main menu instead of reporting an error.
            default:
                plugin.getDimensionInventoryManager().openMainMenu(player);
                break;
        }
        
        // Always true, so Bukkit never shows its own usage message for this command.
        return true;
    }
    
    private void handleOpen(Player player) {
        // Check if already in RenveTix
        if (plugin.getPortalManager().isInOmniWorld(player)) {
            player.sendMessage(ChatColor.RED + "You are already in RenveTix!");
            return;
        }
        
        plugin.getPortalManager().openPortal(player);
    }
    
    private void handleClose(Player player) {
        // Active portals are looked up by the player's UUID, so closing works the same from any
        // world.
        if (!plugin.getPortalManager().hasActivePortal(player.getUniqueId())) {
            player.sendMessage(ChatColor.YELLOW + "No active portal to close.");
            return;
        }
        
        plugin.getPortalManager().closePortal(player.getUniqueId());
        player.sendMessage(ChatColor.RED + plugin.getConfig().getString("messages.portal-closed"));
    }
    
    private void handleUpgrade(Player player) {
        // Check if in RenveTix
        if (plugin.getPortalManager().isInOmniWorld(player)) {
            player.sendMessage(ChatColor.RED + "Upgrade must be done from outside the dimension!");
            return;
        }
        
        plugin.getRenveTixManager().upgradeSpace(player);
    }
    
    private void handleInfo(Player player) {
        // Delegates to the static method so the same summary can be produced without a command
        // instance.
        sendInfoMessage(plugin, player);
    }
    
    /**
     * Public static method untuk mengirim info message
     */
    public static void sendInfoMessage(RenveTixPlugin plugin, Player player) {
        // The lines below call methods on this result without a null check, so they rely on
        // getOrCreateData returning an object.
        RenveTixData data = plugin.getRenveTixManager().getOrCreateData(player.getUniqueId());
        // Falls back to the built-in prefix when the config has no messages.prefix key.
        String prefix = plugin.getConfig().getString("messages.prefix", "§8[§5RenveTix§8] ");
        
        player.sendMessage(prefix + "§5§l=== RenveTix Info ===");
        player.sendMessage(prefix + "§7Dimension size: §d" + data.getSize() + "x" + data.getSize());
        // For example, size 5 gives "Yes, to 7x7", while size 9 fails canUpgrade and shows
        // "Maximum".
        player.sendMessage(prefix + "§7Can upgrade: §d" + (data.canUpgrade() ? "§aYes, to " + data.getNextSize() + "x" + data.getNextSize() : "§cMaximum"));
        player.sendMessage(prefix + "§7Portal status: §d" + 
            (plugin.getPortalManager().hasActivePortal(player.getUniqueId()) ? "§aOpen" : "§cClosed"));
        
        // Cost is shown only when another tier exists. If the config keys are missing, the
        // displayed cost defaults to 5x DIAMOND.
        if (data.canUpgrade()) {
            String mat = plugin.getConfig().getString("space.upgrade-cost.material", "DIAMOND");
            int amount = plugin.getConfig().getInt("space.upgrade-cost.amount", 5);
            player.sendMessage(prefix + "§7Next upgrade cost: §e" + amount + "x " + mat);
        }
    }
    
    private void handleBack(Player player) {
        // Check if in RenveTix
        if (!plugin.getPortalManager().isInOmniWorld(player)) {
            player.sendMessage(ChatColor.RED + "You are not in RenveTix!");
            return;
        }
        
        plugin.getPortalManager().teleportBack(player);
    }
    
    private void handleInventory(Player player) {
        plugin.getDimensionInventoryManager().openPlayerInventory(player);
    }
    
    /**
     * Checks run in order: admin permission, then a second argument of inventory, inv or isi, then
     * a third argument naming a player. Each failure prints a message and stops.
     */
    private void handleAdmin(Player player, String[] args) {
        if (!player.hasPermission("renvetix.admin")) {
            player.sendMessage(ChatColor.RED + plugin.getConfig().getString("messages.no-permission"));
            return;
        }
        
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /os admin inventory <player>");
            return;
        }
        
        if (args[1].equalsIgnoreCase("inventory") || args[1].equalsIgnoreCase("inv") || args[1].equalsIgnoreCase("isi")) {
            if (args.length < 3) {
                player.sendMessage(ChatColor.RED + "Usage: /os admin inventory <player>");
                return;
            }
            
            // Bukkit.getPlayer searches only online players, so this path cannot open the storage
            // of an offline player.
            Player target = Bukkit.getPlayer(args[2]);
            if (target == null) {
                player.sendMessage(ChatColor.RED + "Player not found: " + args[2]);
                return;
            }
            
            plugin.getDimensionInventoryManager().openAdminInventory(player, target);
        } else {
            player.sendMessage(ChatColor.RED + "Usage: /os admin inventory <player>");
        }
    }
    
    private void handleReload(Player player) {
        if (!player.hasPermission("renvetix.admin")) {
            player.sendMessage(ChatColor.RED + plugin.getConfig().getString("messages.no-permission"));
            return;
        }
        
        // Re-reads config.yml, so later getConfig calls, such as those for messages and upgrade
        // cost, see the new values.
        plugin.reloadConfig();
        player.sendMessage(ChatColor.GREEN + "RenveTix configuration reloaded successfully!");
    }
    
    /**
     * Prints one line per subcommand, built from the label the player typed, so an alias appears
     * in the text as it was entered.
     */
    private void sendHelp(Player player, String label) {
        player.sendMessage("§5§l=== RenveTix Help ===");
        player.sendMessage("§d/" + label + " §7- Open GUI Menu");
        player.sendMessage("§d/" + label + " open §7- Open dimension portal");
        player.sendMessage("§d/" + label + " close §7- Close active portal");
        player.sendMessage("§d/" + label + " upgrade §7- Upgrade dimension size");
        player.sendMessage("§d/" + label + " info §7- View your dimension info");
        player.sendMessage("§d/" + label + " inventory §7- View dimension contents (GUI)");
        player.sendMessage("§d/" + label + " back §7- Exit from dimension");
        player.sendMessage("§d/" + label + " admin inventory <player> §7- Admin: view other player's storage");
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the English subcommand names are suggested; aliases such as "buka" or "isi" still
        // work but are never offered.
        List<String> subs = Arrays.asList("open", "close", "upgrade", "info", "back", "inventory", "admin", "reload");
        
        // Completes the first argument by case-insensitive prefix, for example "UP" gives
        // ["upgrade"] and an empty argument gives all eight.
        if (args.length == 1) {
            return subs.stream()
                .filter(s -> s.startsWith(args[0].toLowerCase()))
                .collect(Collectors.toList());
        }
        
        // After "admin", suggests the three admin inventory spellings by prefix.
        if (args.length == 2 && args[0].equalsIgnoreCase("admin")) {
            List<String> adminSubs = Arrays.asList("inventory", "inv", "isi");
            return adminSubs.stream()
                .filter(s -> s.startsWith(args[1].toLowerCase()))
                .collect(Collectors.toList());
        }
        
        // Only the second argument is tested here. When it is an inventory spelling, the names of
        // online players are offered, prefix-matched without regard to case.
        if (args.length == 3 && (args[1].equalsIgnoreCase("inventory") || args[1].equalsIgnoreCase("inv") || args[1].equalsIgnoreCase("isi"))) {
            return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(args[2].toLowerCase()))
                .collect(Collectors.toList());
        }
        
        // An empty list rather than null stops Bukkit from falling back to its default player-name
        // completion.
        return List.of();
    }
}
