/*
 * Checks the storage windows and the room's chests, each test first entering Steve's room with
 * three diamonds absorbed into its one chest. The selector and view windows must not give items
 * away, while the room chest window edits and saves.
 */
package com.renvetix.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Viewing one's storage, and the chests of the room. */
class StorageTest extends ServerScript {

    private static final String[] ENTER_WITH_DIAMONDS = {"join Steve", "cmd Steve renvetix open",
            "drop Steve DIAMOND 3 0.5 65 3", "wait 20", "move Steve 0.5 64 3"};

    private String runInRoom(String... actions) throws Exception {
        String[] all = new String[ENTER_WITH_DIAMONDS.length + actions.length];
        System.arraycopy(ENTER_WITH_DIAMONDS, 0, all, 0, ENTER_WITH_DIAMONDS.length);
        System.arraycopy(actions, 0, all, ENTER_WITH_DIAMONDS.length, actions.length);
        return run(all);
    }

    @Test
    void selectorOpensAViewOnlyChest() throws Exception {
        // isi and inv are aliases of inventory; the second click lands in the view window, where
        // it must take nothing.
        String out = runInRoom("cmd Steve renvetix isi", "click Steve 0", "click Steve 0", "close Steve",
                "cmd Steve renvetix inv");

        assertContains(out, "[Steve] sees \"Select Chest\"\n  0: DIAMOND x1 \"📦 Chest 1\" | ID: chest_3301_64_2900 | 🟢 3 items",
                "[Steve] sees \"RenveTix View 1\"\n  0: DIAMOND x3");
        assertFalse(out.contains("Steve took"));
        // One listing before the view and one after: the diamonds are still 3.
        assertEquals(2, count(out, "🟢 3 items | • DIAMOND x3"));
    }

    @Test
    void selectorSaysWhenThereIsNoChest() throws Exception {
        // With the room's only chest broken, the selector shows a barrier instead.
        String out = runInRoom("break Steve " + STEVE_CHEST, "cmd Steve renvetix inventory");

        assertContains(out, "13: BARRIER x1 \"No Chest Found\"");
    }

    @Test
    void roomChestOpensEditableAndSavesOnClose() throws Exception {
        // use right-clicks the room chest, opening the editable window; the restart shows only the
        // books, so the close saved the change.
        String out = runInRoom("use Steve " + STEVE_CHEST, "click Steve 0", "put Steve 1 BOOK 2", "close Steve",
                "stop");

        assertContains(out, "[Steve] sees \"Chest 1\"\n  0: DIAMOND x3", "Steve took DIAMOND x3");
        assertContains(run("join Steve", "cmd Steve renvetix inventory"), "🟢 2 items | • BOOK x2");
    }

    @Test
    void placingAndBreakingInventoryBlocksInTheRoomRegistersChests() throws Exception {
        // A barrel registers but an ender chest does not; Chest 2 appears once, so breaking the
        // barrel unregistered it.
        String out = runInRoom("place Steve 3302 64 2901 BARREL", "place Steve 3302 64 2902 ENDER_CHEST",
                "cmd Steve renvetix inventory", "break Steve 3302 64 2901", "cmd Steve renvetix inventory");

        assertContains(out, "1: CHEST x1 \"📦 Chest 2\" | ID: chest_3302_64_2901");
        assertFalse(out.contains("chest_3302_64_2902"));
        assertEquals(1, count(out, "Chest 2"));
    }

    @Test
    void chestsRegisterOnlyInTheRoomWorldAndAtMostNine() throws Exception {
        // With chest 1 already there, the nine placements would make ten, and the last is refused;
        // the chest placed after back lies in the main world and is not registered.
        String out = runInRoom("place Steve 3300 65 2900 CHEST", "place Steve 3300 65 2901 CHEST",
                "place Steve 3300 65 2902 CHEST", "place Steve 3301 65 2900 CHEST", "place Steve 3301 65 2902 CHEST",
                "place Steve 3302 65 2900 CHEST", "place Steve 3302 65 2901 CHEST", "place Steve 3302 65 2902 CHEST",
                "place Steve 3300 66 2900 CHEST", "cmd Steve renvetix back", "place Steve 5 64 5 CHEST",
                "cmd Steve renvetix inventory");

        assertContains(out, "8: CHEST x1 \"📦 Chest 9\"");
        assertFalse(out.contains("Chest 10"));
        assertFalse(out.contains("chest_5_64_5"));
    }
}
