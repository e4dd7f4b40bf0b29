// Stand-in for a Paper server, written here to run the RenveTix plug-in; not Paper's code.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** An online player; what they get is printed as "[Name] text". */
class StandInPlayer extends StandInEntity implements Player {
    private final StandInServer server;
    private final String name;
    private final boolean op;
    /**
     * Only the 36 storage slots; Paper's player inventory also has four armour slots and an
     * off-hand slot, 41 in all.
     */
    private final StandInInventory inventory = new StandInInventory(36, "Inventory");
    private InventoryView view;

    StandInPlayer(StandInServer server, String name, boolean op, Location location) {
        super(offlineUuid(name), location);
        this.server = server;
        this.name = name;
        this.op = op;
    }

    /** The id an offline-mode server gives a name, so it is the same at every start. */
    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + StandInServer.plain(message));
    }

    @Override
    public void sendActionBar(String message) {
        server.print("[" + name + "] (action bar) " + StandInServer.plain(message));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(permission, op);
    }

    /**
     * No PlayerTeleportEvent is fired, so listeners cannot cancel or redirect the teleport as they
     * can on Paper.
     */
    @Override
    public boolean teleport(Location to) {
        super.teleport(to);
        server.print("[" + name + "] teleported to " + where());
        return true;
    }

    @Override
    public void remove() {
    }

    String where() {
        return getWorld().getName() + " " + location.getX() + " " + location.getY() + " " + location.getZ();
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    InventoryView getOpenView() {
        return view;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        StandInInventory shown = (StandInInventory) inventory;
        // No InventoryOpenEvent is fired before the window opens, unlike Paper.
        view = new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return shown;
            }

            @Override
            public HumanEntity getPlayer() {
                return StandInPlayer.this;
            }

            @Override
            public String getTitle() {
                return shown.getTitle();
            }
        };
        server.print("[" + name + "] sees \"" + StandInServer.plain(shown.getTitle()) + "\"" + shown.describe());
        return view;
    }

    /** Closes the open window, if any, telling the listeners. */
    @Override
    public void closeInventory() {
        InventoryView closing = view;
        view = null;
        if (closing != null) server.callEvent(new InventoryCloseEvent(closing));
    }
}
