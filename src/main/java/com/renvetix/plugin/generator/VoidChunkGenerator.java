package com.renvetix.plugin.generator;

import org.bukkit.generator.ChunkGenerator;

/**
 * Generator of the RenveTix world. It overrides none of ChunkGenerator's steps, so the server
 * generates no terrain, caves, decorations, mobs or structures: the world is empty void.
 */
public class VoidChunkGenerator extends ChunkGenerator {
}
