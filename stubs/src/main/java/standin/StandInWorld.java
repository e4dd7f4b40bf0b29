// Stand-in for a Paper server, written here to run the RenveTix plug-in; not Paper's code.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.bukkit.Chunk;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A world held in memory: the blocks set in it (air elsewhere), chests' contents, and dropped items. */
class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Map<List<Integer>, StandInInventory> chests = new HashMap<>();
    private final List<Entity> items = new ArrayList<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new BlockAt(x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public Chunk getChunkAt(int x, int z, boolean generate) {
        return new Chunk() {
            @Override
            public int getX() {
                return x;
            }

            @Override
            public int getZ() {
                return z;
            }
        };
    }

    /** Entities (dropped items and players) within x, y and z of the location, each way. */
    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return Stream.concat(items.stream(), server.getOnlinePlayers().stream())
                .filter(entity -> entity.getWorld() == this)
                .filter(entity -> Math.abs(entity.getLocation().getX() - location.getX()) <= x
                        && Math.abs(entity.getLocation().getY() - location.getY()) <= y
                        && Math.abs(entity.getLocation().getZ() - location.getZ()) <= z)
                .collect(Collectors.toList());
    }

    /**
     * Shows nothing and sends nothing to any player, unlike Paper, which displays the particles to
     * players near the location.
     */
    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
    }

    /**
     * Plays nothing, unlike Paper, which sends the sound to players within hearing range of the
     * location.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /**
     * Only prints the change and returns true, so the value is never stored for the world, unlike
     * Paper, which applies the rule to the world.
     */
    @Override
    public <T> boolean setGameRule(GameRule<T> rule, T newValue) {
        server.print("* " + name + ": gamerule " + rule.getName() + " = " + newValue);
        return true;
    }

    Item dropItem(Location location, ItemStack stack) {
        DroppedItem item = new DroppedItem(location, stack.clone());
        items.add(item);
        return item;
    }

    private final class DroppedItem extends StandInEntity implements Item {
        private final ItemStack stack;

        DroppedItem(Location location, ItemStack stack) {
            super(UUID.randomUUID(), location);
            this.stack = stack;
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }

        @Override
        public String getName() {
            return stack.getType().name();
        }

        @Override
        public void remove() {
            items.remove(this);
        }
    }

    /** A place in this world. */
    private final class BlockAt implements Block {
        private final List<Integer> key;

        BlockAt(int x, int y, int z) {
            key = List.of(x, y, z);
        }

        @Override
        public Material getType() {
            return blocks.getOrDefault(key, Material.AIR);
        }

        /** Setting another type destroys what the block held. */
        @Override
        public void setType(Material type) {
            if (type != getType()) chests.remove(key);
            if (type.isAir()) blocks.remove(key);
            else blocks.put(key, type);
        }

        @Override
        public boolean isEmpty() {
            return getType().isAir();
        }

        @Override
        public BlockState getState() {
            return getType() == Material.CHEST ? new ChestState() : new State();
        }

        @Override
        public Location getLocation() {
            return new Location(StandInWorld.this, key.get(0), key.get(1), key.get(2));
        }

        /** The chest's contents, kept with the world while the block stays a chest. */
        private StandInInventory chestInventory() {
            return chests.computeIfAbsent(key, k -> new StandInInventory(27, "Chest"));
        }

        @Override
        public String toString() {
            String text = "block " + key.get(0) + " " + key.get(1) + " " + key.get(2) + " in " + name + ": " + getType();
            return getType() == Material.CHEST ? text + chestInventory().describe() : text;
        }

        /** The block's state; its contents live in the world, so updating has nothing to write back. */
        private class State implements BlockState {
            /**
             * Always reports success, even if the block's type has changed since the state was
             * taken, unlike Bukkit, where an unforced update then writes nothing and returns
             * false.
             */
            @Override
            public boolean update() {
                return true;
            }

            @Override
            public boolean update(boolean force) {
                return true;
            }
        }

        private final class ChestState extends State implements Chest {
            @Override
            public Inventory getInventory() {
                return chestInventory();
            }
        }
    }
}
