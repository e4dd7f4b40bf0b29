// Stand-in for Paper's API (1.21.1), written here to build and run the RenveTix plug-in; not Paper's code.
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Boolean> DO_MOB_SPAWNING = new GameRule<>("doMobSpawning");
    public static final GameRule<Boolean> DO_WEATHER_CYCLE = new GameRule<>("doWeatherCycle");

    private final String name;
    private GameRule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
