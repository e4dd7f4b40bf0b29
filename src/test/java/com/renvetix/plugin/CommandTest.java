/*
 * Drives the plug-in through typed actions and checks what the server printed, for the renvetix
 * command and its alias os. Each test starts a fresh server through ServerScript.run; a join with
 * op, as for Op, gives the rights Alex lacks, click presses a slot in the open window, and the
 * assertions look for exact output lines.
 */
package com.renvetix.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** The menu, upgrades, info, admin view, reload, tab completion and the console. */
class CommandTest extends ServerScript {

    @Test
    void menuShowsItsButtonsAndKeepsThem() throws Exception {
        // Slot 18 is the player head; the second command, by the alias with an unknown argument,
        // must still open the menu.
        String out = run("join Steve", "cmd Steve renvetix", "click Steve 18", "cmd Steve os whatever");

        assertContains(out, "[Steve] sees \"RenveTix Menu\"", "10: PURPLE_STAINED_GLASS x1 \"Open Portal\"",
                "11: RED_STAINED_GLASS x1 \"Close Portal\"", "12: LIME_STAINED_GLASS x1 \"Upgrade\"",
                "13: BOOK x1 \"Info\"", "14: CHEST x1 \"Inventory\"", "15: ARROW x1 \"Back\"",
                "18: PLAYER_HEAD x1 \"Player: Steve\"", "InventoryClickEvent cancelled");
        assertEquals(2, count(out, "sees \"RenveTix Menu\""));
        // The click is cancelled, so nothing is taken from the menu.
        assertFalse(out.contains("Steve took"));
    }

    @Test
    void menuButtonsRunTheirActions() throws Exception {
        // The menu is reopened before each press, as a button may close or replace it; slots 10 to
        // 15 are open, close, upgrade, info, inventory and back, and the five diamonds pay for the
        // one upgrade.
        String out = run("join Steve", "give Steve DIAMOND 5",
                "cmd Steve renvetix", "click Steve 10", "cmd Steve renvetix", "click Steve 11",
                "cmd Steve renvetix", "click Steve 12", "cmd Steve renvetix", "click Steve 13",
                "cmd Steve renvetix", "click Steve 14", "cmd Steve renvetix", "click Steve 15");

        assertContains(out, "[Steve] Portal opened!", "[Steve] Portal closed.", "[Steve] Upgrade successful to 5x5!",
                "=== RenveTix Info ===", "[Steve] sees \"Select Chest\"", "[Steve] You are not in dimension!");
    }

    @Test
    void upgradeGrowsTheRoomForDiamondsUpToNine() throws Exception {
        // The first upgrade fails without diamonds; of 20, three upgrades leave 5, so each costs
        // 5, and the fourth try at 9x9 takes none.
        String out = run("join Steve", "cmd Steve renvetix upgrade", "give Steve DIAMOND 20",
                "cmd Steve renvetix upgrade", "cmd Steve renvetix upgrade", "cmd Steve renvetix upgrade",
                "cmd Steve renvetix upgrade", "inv Steve", "cmd Steve renvetix info", "cmd Steve renvetix open",
                "move Steve 0.5 64 3", "look Steve 3309 64 2901");

        assertContains(out, "[Steve] Upgrade failed! You need 5x DIAMOND.", "Upgrade successful to 5x5!",
                "Upgrade successful to 7x7!", "Upgrade successful to 9x9!",
                "[Steve] Your dimension has reached maximum size (9x9)!", "carrying:\n  0: DIAMOND x5\n",
                "block 3309 64 2901 in renvetix_world: PURPUR_PILLAR", "Dimension size: 9x9", "Can upgrade: Maximum");
        assertFalse(out.contains("Next upgrade cost"));
    }

    @Test
    void upgradeKeepsThePlayersBlocksAndRemovesTheOldWall() throws Exception {
        // Without a zero cooldown the second open, right after back, would be refused.
        configure("cooldown", "0");
        // Home is at block x 3301, so the 3x3 room spans 3300 to 3302 and its wall stood at 3303;
        // the barrel at 3302 sits inside it.
        String out = run("join Steve", "cmd Steve renvetix open", "move Steve 0.5 64 3",
                "place Steve 3302 64 2901 BARREL", "cmd Steve renvetix back", "give Steve DIAMOND 5",
                "cmd Steve renvetix upgrade", "cmd Steve renvetix open", "move Steve 0.5 64 3",
                "look Steve 3302 64 2901", "look Steve 3303 64 2901", "cmd Steve renvetix inventory");

        assertContains(out, "block 3302 64 2901 in renvetix_world: BARREL", "block 3303 64 2901 in renvetix_world: AIR",
                "1: CHEST x1 \"📦 Chest 2\" | ID: chest_3302_64_2901");
    }

    @Test
    void infoTellsSizeNextSizePortalAndCost() throws Exception {
        String out = run("join Steve", "cmd Steve renvetix info");

        assertContains(out, "Dimension size: 3x3", "Can upgrade: Yes, to 5x5", "Portal status: Closed",
                "Next upgrade cost: 5x DIAMOND");
    }

    @Test
    void adminViewsAnotherPlayersStorageOnly() throws Exception {
        // Alex has no rights, a bare admin gives the usage, an unknown name is refused, and
        // clicking the first chest in the admin view must leave it in place.
        String out = run("join Steve", "join Alex", "join Op op", "cmd Alex renvetix admin inventory Steve",
                "cmd Op renvetix admin", "cmd Op renvetix admin inventory Nobody",
                "cmd Op renvetix admin inventory Steve", "click Op 0");

        assertContains(out, "[Alex] You do not have permission to do that.",
                "[Op] Usage: /os admin inventory <player>", "[Op] Player not found: Nobody",
                "[Op] sees \"Admin: Steve's Storage\"\n  0: CHEST x1 \"📦 Chest 1\" | ID: chest_3301_64_2900",
                "InventoryClickEvent cancelled");
        // Only one window for Op: the click in the admin view opened nothing.
        assertEquals(1, count(out, "[Op] sees"));
    }

    @Test
    void reloadIsForOpsOnly() throws Exception {
        String out = run("join Alex", "join Op op", "cmd Alex renvetix reload", "cmd Op renvetix reload");

        assertContains(out, "[Alex] You do not have permission to do that.",
                "[Op] RenveTix configuration reloaded successfully!");
    }

    @Test
    void tabCompletesSubCommandsAndPlayers() throws Exception {
        // The os alias completes like renvetix, and the last argument of admin inventory completes
        // to online player names.
        String out = run("join Steve", "tab Steve renvetix u", "tab Steve os admin i", "tab Steve renvetix admin inv St");

        assertContains(out, "[Steve] tab: upgrade\n", "[Steve] tab: inventory, inv, isi\n", "[Steve] tab: Steve\n");
    }

    @Test
    void consoleIsRefused() throws Exception {
        assertContains(run("cmd console renvetix info"), "[CONSOLE] This command can only be used by players!");
    }
}
