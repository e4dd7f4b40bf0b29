/*
 * Checks what lasts across server runs that share one folder: the config and data files, the void
 * world, and data kept in the current and older formats. A run ending with stop saves, and the
 * next run starts a fresh server on the same files.
 */
package com.renvetix.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Enable and disable, join and quit, restarts, and older data files. */
class LifecycleTest extends ServerScript {

    @Test
    void enableCopiesConfigAndMakesTheVoidWorld() throws Exception {
        String out = run("join Steve", "stop");

        assertTrue(file("config.yml").isFile());
        // The world is made in the END environment with the void generator, and mob spawning and
        // weather are switched off.
        assertContains(out, "world renvetix_world made: THE_END, generator VoidChunkGenerator",
                "renvetix_world: gamerule doMobSpawning = false", "renvetix_world: gamerule doWeatherCycle = false");
        assertTrue(file("playerdata/" + STEVE_UUID + ".yml").isFile());
    }

    @Test
    void restartKeepsSizeChestsAndItems() throws Exception {
        // Twenty ticks give the open portal time to absorb the dropped books into the room's chest
        // before stop saves.
        run("join Steve", "give Steve DIAMOND 5", "cmd Steve renvetix upgrade",
                "cmd Steve renvetix open", "drop Steve BOOK 2 0.5 65 3", "wait 20", "stop");

        String out = run("join Steve", "cmd Steve renvetix info", "cmd Steve renvetix inventory");
        assertContains(out, "Dimension size: 5x5", "ID: chest_3301_64_2900 | 🟢 2 items | • BOOK x2");
    }

    @Test
    void unreadableDataFilesAreLeftAsTheyAre() throws Exception {
        file("playerdata").mkdirs();
        // Steve's file is not valid YAML; Alex's parses but holds another UUID and items that
        // cannot be read.
        String broken = "uuid: " + STEVE_UUID + "\nsize: 7\nchests: [broken\n";
        String badItems = "uuid: x\nhome:\n  world: renvetix_world\n  x: 1.5\n  y: 65.0\n  z: 1.5\n"
                + "chests:\n  chest_1_64_0:\n    x: 1\n    y: 64\n    z: 0\n    items: '@@'\n";
        // Named by the name-based UUID of OfflinePlayer:Alex, which must be the UUID the server
        // gives Alex on join.
        String alex = java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8)) + ".yml";
        Files.writeString(file("playerdata/" + STEVE_UUID + ".yml").toPath(), broken);
        Files.writeString(file("playerdata/" + alex).toPath(), badItems);

        run("join Steve", "join Alex", "cmd Alex renvetix info", "quit Steve", "stop");
        // Byte for byte equal after join, info, quit and stop: data that failed to load is not
        // written over.
        assertEquals(broken, Files.readString(file("playerdata/" + STEVE_UUID + ".yml").toPath()));
        assertEquals(badItems, Files.readString(file("playerdata/" + alex).toPath()));
    }

    @Test
    void quitClosesThePortal() throws Exception {
        String out = run("join Steve", "cmd Steve renvetix open", "quit Steve", "join Steve", "cmd Steve renvetix info");

        assertContains(out, "Portal status: Closed");
    }

    @Test
    void legacyJsonListIsReadOnJoinAndSavedAsYaml() throws Exception {
        file("playerdata").mkdirs();
        // The inventory value is a JSON string that itself holds a JSON list of items.
        Files.writeString(file("playerdata/" + STEVE_UUID + ".json").toPath(), "{\"size\":5,"
                + "\"home\":{\"world\":\"renvetix_world\",\"x\":1.5,\"y\":65,\"z\":1.5},"
                + "\"inventory\":\"[{\\\"type\\\":\\\"DIAMOND\\\",\\\"amount\\\":4},{\\\"type\\\":\\\"BOOK\\\",\\\"amount\\\":1}]\"}");

        String out = run("join Steve", "cmd Steve renvetix info", "cmd Steve renvetix inventory", "stop");
        // The list goes into one chest named from the home, 1.5 65 1.5 floored to 1 65 1, and 4
        // diamonds plus 1 book make 5 items.
        assertContains(out, "Dimension size: 5x5", "ID: chest_1_65_1 | 🟢 5 items | • DIAMOND x4 | • BOOK x1");
        assertTrue(file("playerdata/" + STEVE_UUID + ".yml").isFile());

        assertContains(run("join Steve", "cmd Steve renvetix inventory"), "🟢 5 items | • DIAMOND x4 | • BOOK x1");
    }

    @Test
    void legacyJsonChestsKeepNamesAndLoreThroughRestarts() throws Exception {
        file("playerdata").mkdirs();
        // The other legacy form: a chests map from ID to items with name and lore, plus a location
        // entry per chest.
        Files.writeString(file("playerdata/" + STEVE_UUID + ".json").toPath(), "{\"inventory\":\"{"
                + "\\\"chests\\\":{\\\"chest_1_65_1\\\":[{\\\"type\\\":\\\"BOOK\\\",\\\"amount\\\":2,"
                + "\\\"displayName\\\":\\\"Notes\\\",\\\"lore\\\":[\\\"from before\\\"]}]},"
                + "\\\"chest_1_65_1_location\\\":{\\\"world\\\":\\\"renvetix_world\\\",\\\"x\\\":1,\\\"y\\\":65,\\\"z\\\":1}}\"}");
        run("join Steve", "stop");

        // Clicking the chest in the selector shows the book with its name and lore intact after
        // the first run saved it.
        String out = run("join Steve", "cmd Steve renvetix inventory", "click Steve 0");
        assertContains(out, "ID: chest_1_65_1", "0: BOOK x2 \"Notes\" | from before");
    }
}
