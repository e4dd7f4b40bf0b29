// Stand-in for Paper's API (1.21.1), written here to build and run the RenveTix plug-in; not Paper's code.
package org.bukkit;

public enum Sound {
    BLOCK_PORTAL_TRAVEL, BLOCK_PORTAL_TRIGGER, ENTITY_ITEM_PICKUP, UI_TOAST_CHALLENGE_COMPLETE
}
