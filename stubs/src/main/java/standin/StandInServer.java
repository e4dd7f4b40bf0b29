// Stand-in for a Paper server, written here to run the RenveTix plug-in; not Paper's code.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads one plug-in jar as a server does (plugin.yml, plugins/NAME/, onEnable), makes the world "world",
 * then reads one action a line and prints what players get. See the README for the actions.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private static final List<String> ACTIONS = List.of("join", "quit", "cmd", "tab", "give", "drop", "move", "place",
            "break", "use", "click", "put", "close", "look", "inv", "wait");

    private final File baseDir;
    private final PrintStream out;
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private JavaPlugin plugin;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[CONSOLE] " + plain(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    public StandInServer(File baseDir, PrintStream out) {
        this.baseDir = baseDir;
        this.out = out;
    }

    /** java -jar paper-standin.jar PLUGIN.jar, actions on standard input; data under the current folder. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar paper-standin.jar PLUGIN.jar < actions");
            System.exit(2);
        }
        run(new File("."), new File(args[0]), new InputStreamReader(System.in, StandardCharsets.UTF_8), System.out);
    }

    /** Starts the server with the plug-in (a jar or a classes folder), runs the actions, stops. */
    public static void run(File baseDir, File pluginFile, Reader actions, PrintStream out) throws Exception {
        StandInServer server = new StandInServer(baseDir, out);
        server.start(pluginFile);
        BufferedReader reader = new BufferedReader(actions);
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            String action = line.stripLeading();
            if (action.isBlank() || action.startsWith("#")) continue;
            if (action.trim().equals("stop")) break;
            try {
                server.perform(action);
            } catch (ArrayIndexOutOfBoundsException e) {
                out.println("! " + action.trim() + ": too few words, see the README");
            } catch (RuntimeException e) {
                out.println("! " + action.trim() + ": " + e.getMessage());
            }
        }
        server.stop();
    }

    static String plain(String text) {
        return text == null ? null : text.replaceAll("\u00a7.", "");
    }

    void print(String line) {
        out.println(line);
    }

    @SuppressWarnings("unchecked")
    void start(File pluginFile) throws Exception {
        Bukkit.setServer(this);
        createWorld(new WorldCreator("world"));
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, info) -> {
            PluginCommand command = new PluginCommand();
            Map<String, Object> details = info == null ? Map.of() : info;
            Object aliases = details.getOrDefault("aliases", List.of());
            command.setAliases(aliases instanceof List ? (List<String>) aliases : List.of(aliases.toString()));
            command.setUsage((String) details.get("usage"));
            // Only the label and its aliases are registered; Paper also accepts the plug-in's name
            // as a prefix, as in name:label, which finds nothing here.
            commands.put(label.toLowerCase(Locale.ROOT), command);
            command.getAliases().forEach(alias -> commands.put(alias.toLowerCase(Locale.ROOT), command));
        });
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, info) ->
                permissionDefaults.put(permission, String.valueOf(info == null ? "op" : info.getOrDefault("default", "op"))));
        plugin.init(this, name, new File(baseDir, "plugins/" + name), logger(name));
        // The plug-in's onLoad is never called, whereas Paper calls it before onEnable.
        plugin.onEnable();
    }

    void stop() {
        plugin.onDisable();
        print("* stopped");
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + name + "] " + (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ")
                        + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    // ─── the actions ───

    void perform(String line) {
        String[] words = line.trim().split("\\s+");
        String verb = words[0];
        if (!ACTIONS.contains(verb)) throw new IllegalArgumentException("unknown action " + verb + ", see the README");
        if (verb.equals("join")) {
            join(words[1], words.length > 2 && words[2].equals("op"));
            return;
        }
        if (verb.equals("cmd") || verb.equals("tab")) {
            CommandSender sender = words[1].equalsIgnoreCase("console") ? console : player(words[1]);
            String commandLine = line.split("\\s+", 3)[2];
            // A player's command here fires no PlayerCommandPreprocessEvent, which Paper fires
            // when a player types a command.
            if (verb.equals("cmd")) dispatchCommand(sender, commandLine.trim());
            else print("[" + sender.getName() + "] tab: " + String.join(", ", tabComplete(sender, commandLine)));
            return;
        }
        if (verb.equals("wait")) {
            for (long tick = Long.parseLong(words[1]); tick > 0; tick--) tick();
            return;
        }
        StandInPlayer player = player(words[1]);
        StandInWorld world = (StandInWorld) player.getWorld();
        switch (verb) {
            case "quit" -> {
                player.closeInventory();
                callEvent(new PlayerQuitEvent(player));
                players.remove(player.getName().toLowerCase(Locale.ROOT));
                print("* " + player.getName() + " left");
            }
            case "give" -> {
                ItemStack item = new ItemStack(material(words[2]), Integer.parseInt(words[3]));
                player.getInventory().addItem(item);
                print("* " + player.getName() + " got " + StandInInventory.describe(item));
            }
            case "drop" -> {
                Location at = new Location(world, number(words[4]), number(words[5]), number(words[6]));
                ItemStack item = new ItemStack(material(words[2]), Integer.parseInt(words[3]));
                world.dropItem(at, item);
                print("* " + StandInInventory.describe(item) + " dropped at " + words[4] + " " + words[5] + " " + words[6]);
            }
            case "move" -> {
                Location before = player.location;
                Location to = new Location(world, number(words[2]), number(words[3]), number(words[4]),
                        before.getYaw(), before.getPitch());
                if (fire(new PlayerMoveEvent(player, to)) && player.location == before) {
                    // The player goes to the place the action named, so a destination a listener
                    // set with setTo is not used; Paper moves the player to that destination.
                    player.location = to;
                    print("* " + player.getName() + " moved to " + player.where());
                }
            }
            case "place" -> {
                Block block = block(world, words);
                Material previous = block.getType();
                // No item is needed in the player's hand and none is used up, unlike placing a
                // block on Paper.
                block.setType(material(words[5]));
                if (fire(new BlockPlaceEvent(block, player))) print("* " + player.getName() + " placed " + block.getType());
                else block.setType(previous);
            }
            case "break" -> {
                Block block = block(world, words);
                if (fire(new BlockBreakEvent(block, player))) {
                    print("* " + player.getName() + " broke " + block.getType());
                    // The broken block drops nothing, whereas on Paper it would drop its items.
                    block.setType(Material.AIR);
                }
            }
            case "use" -> {
                Block block = block(world, words);
                if (fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block))
                        && block.getType() == Material.CHEST) {
                    player.openInventory(((Chest) block.getState()).getInventory());
                }
            }
            case "click", "put" -> {
                InventoryView view = player.getOpenView();
                if (view == null) throw new IllegalStateException(player.getName() + " has no window open");
                int slot = Integer.parseInt(words[2]);
                Inventory top = view.getTopInventory();
                if (!fire(new InventoryClickEvent(view, slot))) return;
                if (verb.equals("put")) {
                    top.setItem(slot, new ItemStack(material(words[3]), Integer.parseInt(words[4])));
                    print("* " + player.getName() + " put " + StandInInventory.describe(top.getItem(slot)) + " in slot " + slot);
                } else if (top.getItem(slot) != null) {
                    print("* " + player.getName() + " took " + StandInInventory.describe(top.getItem(slot)));
                    // The whole stack goes straight into the player's inventory; on Paper a click
                    // picks the stack up onto the cursor.
                    player.getInventory().addItem(top.getItem(slot));
                    top.setItem(slot, null);
                }
            }
            case "close" -> player.closeInventory();
            case "look" -> print("* " + block(world, words));
            case "inv" -> print("* " + player.getName() + " is at " + player.where() + ", carrying:"
                    + ((StandInInventory) player.getInventory()).describe());
        }
    }

    private void join(String name, boolean op) {
        if (players.containsKey(name.toLowerCase(Locale.ROOT))) throw new IllegalStateException(name + " is online");
        StandInPlayer player = new StandInPlayer(this, name, op, new Location(getWorld("world"), 0.5, 64, 0.5));
        players.put(name.toLowerCase(Locale.ROOT), player);
        knownNames.put(player.getUniqueId(), name);
        print("* " + name + " joined" + (op ? " (op)" : ""));
        // Only PlayerJoinEvent is fired, and the player always starts at a fixed spot; Paper first
        // fires login events that can turn the player away, and places the player from saved data
        // or at the world's spawn.
        callEvent(new PlayerJoinEvent(player));
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) throw new IllegalArgumentException("no player online named " + name);
        return player;
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("unknown material " + name);
        return material;
    }

    private static double number(String text) {
        return Double.parseDouble(text);
    }

    private static Block block(World world, String[] words) {
        return world.getBlockAt((int) Math.floor(number(words[2])), (int) Math.floor(number(words[3])),
                (int) Math.floor(number(words[4])));
    }

    /** Calls the event's listeners; false when one cancelled it, which is printed. */
    private boolean fire(Event event) {
        callEvent(event);
        boolean cancelled = event instanceof Cancellable cancellable && cancellable.isCancelled();
        if (cancelled) print("* " + event.getClass().getSimpleName() + " cancelled");
        return !cancelled;
    }

    void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completions for the last word; a line that ends in a space asks for a new, empty word. */
    List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Permissions default as plugin.yml says (true, false, op, not op); ops have them all. */
    boolean hasPermission(String permission, boolean op) {
        // Here ops get every permission, even one whose default is false; on Bukkit a false
        // default is given to no one, and a not op default only to players who are not ops.
        return op || switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "not op", "!op" -> true;
            default -> false;
        };
    }

    // ─── Server ───

    @Override
    public StandInPlayer getPlayer(String name) {
        StandInPlayer exact = players.get(name.toLowerCase(Locale.ROOT));
        if (exact != null) return exact;
        // Among the names that start with the given text, the first to join wins; Bukkit picks the
        // one whose length is closest to the text.
        return players.values().stream()
                .filter(player -> player.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT)))
                .findFirst().orElse(null);
    }

    @Override
    public StandInPlayer getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return () -> knownNames.get(id);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public World getWorld(String name) {
        // World names are matched here with regard to case; Paper looks worlds up without regard
        // to case.
        return worlds.get(name);
    }

    @Override
    public World createWorld(WorldCreator creator) {
        return worlds.computeIfAbsent(creator.name(), name -> {
            print("* world " + name + " made: " + creator.environment()
                    + (creator.generator() == null ? "" : ", generator " + creator.generator().getClass().getSimpleName()));
            return new StandInWorld(this, name);
        });
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is not kept and the size is not checked; Bukkit refuses a chest size that is
        // not a multiple of 9 between 9 and 54.
        return new StandInInventory(size, title);
    }

    // ─── PluginManager ───

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class are found, and EventHandler's priority
        // and ignoreCancelled are not read; Bukkit also registers inherited public handlers, calls
        // handlers in priority order and skips cancelled events for ignoreCancelled ones.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Object[] {listener, method});
            }
        }
    }

    /** Hands the event to each registered handler whose parameter takes it; a handler's failure is logged. */
    void callEvent(Event event) {
        for (Object[] handler : new ArrayList<>(handlers)) {
            Method method = (Method) handler[1];
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                method.invoke(handler[0], event);
            } catch (InvocationTargetException e) {
                print("! could not pass " + event.getClass().getSimpleName() + " to " + plugin.getName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ─── BukkitScheduler: 20 ticks a second, run by "wait" ───

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1, period));
    }

    private BukkitTask schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    private void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextRun > currentTick) continue;
            if (task.period > 0) task.nextRun += task.period;
            else task.cancel();
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                print("! a task of " + plugin.getName() + " failed: " + e);
                e.printStackTrace();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
