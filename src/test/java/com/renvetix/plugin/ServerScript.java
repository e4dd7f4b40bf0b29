package com.renvetix.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the built plug-in in the stand-in server, in a folder of its own, on actions as a user types them.
 */
abstract class ServerScript {

    /**
     * Name of Steve's data file under playerdata.
     */
    static final String STEVE_UUID = "5627dd98-e6be-3c21-b8a8-e92344183641";
    // Steve's room, from his UUID: home 3301.5 65 2901.5, the room's chest one block west and south of it
    static final String STEVE_HOME = "renvetix_world 3301.5 65.0 2901.5";
    static final String STEVE_CHEST = "3301 64 2900";

    @TempDir
    File dir;

    /** Starts the server, runs the actions, stops it; returns all it printed. */
    String run(String... actions) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Loads the plug-in from target/classes, so it must be built first; actions are read one
        // per line.
        StandInServer.run(dir, new File("target/classes"), new StringReader(String.join("\n", actions)),
                new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Writes the default config.yml with one setting changed, before the server starts. */
    void configure(String setting, String value) throws IOException {
        File config = file("config.yml");
        config.getParentFile().mkdirs();
        // setting is read as a regex and only its first match is changed; call before run so the
        // server reads it.
        String text = Files.readString(new File("target/classes/config.yml").toPath());
        Files.writeString(config.toPath(), text.replaceFirst(setting + ": .*", setting + ": " + value));
    }

    File file(String path) {
        // Each test gets its own dir; files kept between run calls are how restarts are tested.
        return new File(dir, "plugins/RenveTix/" + path);
    }

    static void assertContains(String output, String... expected) {
        for (String text : expected) {
            assertTrue(output.contains(text), "expected \"" + text + "\" in:\n" + output);
        }
    }

    static int count(String output, String text) {
        // Quote makes text literal and limit -1 keeps trailing empty parts: count("a b a", "a")
        // splits into 3 parts, giving 2.
        return output.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }
}
