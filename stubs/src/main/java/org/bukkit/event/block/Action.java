// Stand-in for Paper's API (1.21.1), written here to build and run the RenveTix plug-in; not Paper's code.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
