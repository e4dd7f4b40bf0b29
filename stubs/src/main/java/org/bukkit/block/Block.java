// Stand-in for Paper's API (1.21.1), written here to build and run the RenveTix plug-in; not Paper's code.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Material getType();

    void setType(Material type);

    boolean isEmpty();

    BlockState getState();

    Location getLocation();
}
