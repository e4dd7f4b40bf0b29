// Stand-in for Paper's API (1.21.1), written here to build and run the RenveTix plug-in; not Paper's code.
package org.bukkit.generator;

/** A world's terrain source; as in the server, a subclass that overrides nothing generates no blocks at all. */
public abstract class ChunkGenerator {
}
