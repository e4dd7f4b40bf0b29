/*
 * Checks the portal's life through typed actions: opening, cooldown, the timed close, absorbing
 * dropped items, entering by walking in and leaving with back. Tests enter by moving the player to
 * 0.5 64 3 in the main world while their portal is open.
 */
package com.renvetix.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Opening and closing a portal, absorbing items, entering the dimension and going back. */
class PortalTest extends ServerScript {

    @Test
    void portalOpensThenCoolsDownThenClosesByItself() throws Exception {
        // buka is an alias of open; the portal is still open after 599 ticks and closes on the
        // 600th, 30 seconds at 20 ticks a second.
        String out = run("join Steve", "cmd Steve renvetix open", "cmd Steve renvetix buka",
                "wait 599", "cmd Steve renvetix info", "wait 1", "cmd Steve renvetix info");

        assertContains(out, "[Steve] Portal opened!", "[Steve] Wait 5 more seconds.");
        // Splitting the output at the close message proves the status read Open before it and
        // Closed after.
        int closed = out.indexOf("[Steve] Portal closed.");
        assertContains(out.substring(0, closed), "Portal status: Open");
        assertContains(out.substring(closed), "Portal status: Closed");
    }

    @Test
    void portalNeedsTwoFreeBlocks() throws Exception {
        String out = run("join Steve", "place Steve 0 66 3 STONE", "cmd Steve renvetix open");

        assertContains(out, "Location is too cramped to open a portal!");
        assertFalse(out.contains("Portal opened!"));
    }

    @Test
    void portalAbsorbsItemsWithinItsRadiusIntoStorage() throws Exception {
        // The diamonds land in the portal and are absorbed; the stone, three blocks farther along
        // z, is outside the radius.
        String out = run("join Steve", "cmd Steve renvetix open",
                "drop Steve DIAMOND 3 0.5 65 3", "drop Steve STONE 1 0.5 65 6", "wait 40", "stop");

        assertEquals(1, count(out, "Item absorbed!"));
        assertContains(out, "[Steve] Item absorbed! (DIAMOND x3)");
        assertContains(run("join Steve", "cmd Steve renvetix inventory"), "🟢 3 items | • DIAMOND x3");
    }

    @Test
    void walkingIntoOwnPortalEntersTheRoom() throws Exception {
        // Alex walking into Steve's portal stays in the world, as only the owner's portal takes a
        // player; inside, the chest holds the diamonds, the blocks below and above are purpur and
        // sea lantern, and open and upgrade are refused.
        String out = run("join Steve", "join Alex", "cmd Steve renvetix open", "drop Steve DIAMOND 3 0.5 65 3",
                "wait 20", "move Alex 0.5 64 3", "move Steve 0.5 64 3",
                "look Steve " + STEVE_CHEST, "look Steve 3301 63 2901", "look Steve 3301 67 2901",
                "cmd Steve renvetix info", "cmd Steve renvetix open", "cmd Steve renvetix upgrade");

        assertContains(out, "Alex moved to world 0.5 64.0 3.0", "[Steve] teleported to " + STEVE_HOME,
                "[Steve] Welcome to your RenveTix!", "block 3301 64 2900 in renvetix_world: CHEST\n  0: DIAMOND x3",
                "renvetix_world: PURPUR_BLOCK", "renvetix_world: SEA_LANTERN", "Portal status: Closed",
                "You are already in RenveTix!", "Upgrade must be done from outside the dimension!");
        assertFalse(out.contains("[Alex] teleported"));
    }

    @Test
    void playersWhoseUuidsHashToOneSlotGetRoomsApart() throws Exception {
        // Player1386's UUID hashes to Steve's slot
        String out = run("join Steve", "join Player1386", "cmd Steve renvetix open", "move Steve 0.5 64 3",
                "cmd Player1386 renvetix open", "move Player1386 0.5 64 3");

        // Player1386's home lands 100 blocks east of Steve's, 3401.5 against 3301.5, instead of on
        // top of it.
        assertContains(out, "[Steve] teleported to " + STEVE_HOME, "[Player1386] teleported to renvetix_world 3401.5 65.0 2901.5");
    }

    @Test
    void closeShutsTheOpenPortal() throws Exception {
        // tutup is an alias of close.
        String out = run("join Steve", "cmd Steve renvetix close", "cmd Steve renvetix open",
                "cmd Steve renvetix tutup", "cmd Steve renvetix info");

        assertContains(out, "[Steve] No active portal to close.", "[Steve] Portal closed.", "Portal status: Closed");
    }

    @Test
    void backReturnsToWhereThePlayerWalkedInFrom() throws Exception {
        // keluar is an alias of back, which returns to 2.5 64 0.5, the last place before the
        // portal, not the portal itself.
        String out = run("join Steve", "cmd Steve renvetix back", "cmd Steve renvetix open",
                "move Steve 2.5 64 0.5", "move Steve 0.5 64 3", "cmd Steve renvetix keluar");

        assertContains(out, "[Steve] You are not in RenveTix!", "[Steve] teleported to world 2.5 64.0 0.5",
                "[Steve] You have returned to the world!");
    }
}
