// Stand-in for a Paper server, written here to run the RenveTix plug-in; not Paper's code.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Collectors;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/** Slots of items, with a window title; a player's inventory is one too. */
class StandInInventory implements PlayerInventory {
    private final ItemStack[] slots;
    private final String title;

    StandInInventory(int size, String title) {
        slots = new ItemStack[size];
        this.title = title;
    }

    String getTitle() {
        return title;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // Keeps the very stack it is given, so later changes to that ItemStack also change the
        // slot; Paper stores a copy of the item.
        slots[index] = item == null || item.getType().isAir() ? null : item;
    }

    /** Tops up stacks of the same item, then fills empty slots; returns what did not fit, by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                ItemStack here = slots[slot];
                if (here != null && here.isSimilar(items[i]) && here.getAmount() < here.getMaxStackSize()) {
                    int moved = Math.min(left, here.getMaxStackSize() - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = withAmount(items[i], Math.min(left, items[i].getMaxStackSize()));
                    left -= slots[slot].getAmount();
                }
            }
            if (left > 0) leftover.put(i, withAmount(items[i], left));
        }
        return leftover;
    }

    /** Takes each item's amount from the stacks of that item; returns what was not there, by argument index. */
    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                if (slots[slot] != null && slots[slot].isSimilar(items[i])) {
                    int taken = Math.min(left, slots[slot].getAmount());
                    slots[slot].setAmount(slots[slot].getAmount() - taken);
                    if (slots[slot].getAmount() == 0) slots[slot] = null;
                    left -= taken;
                }
            }
            if (left > 0) leftover.put(i, withAmount(items[i], left));
        }
        return leftover;
    }

    private static ItemStack withAmount(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        return Arrays.stream(slots).filter(stack -> stack != null && stack.isSimilar(item))
                .mapToInt(ItemStack::getAmount).sum() >= amount;
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    @Override
    public ListIterator<ItemStack> iterator() {
        return Arrays.asList(slots).listIterator();
    }

    /** Each filled slot, one a line: "  slot: MATERIAL xN "name" | lore | lore". */
    String describe() {
        StringBuilder text = new StringBuilder();
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] != null) text.append("\n  ").append(slot).append(": ").append(describe(slots[slot]));
        }
        return text.toString();
    }

    static String describe(ItemStack item) {
        String text = item.getType() + " x" + item.getAmount();
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) text += " \"" + StandInServer.plain(meta.getDisplayName()) + "\"";
        if (meta != null && meta.hasLore()) {
            List<String> lines = meta.getLore().stream().filter(line -> !line.isEmpty()).map(StandInServer::plain)
                    .collect(Collectors.toList());
            text += " | " + String.join(" | ", lines);
        }
        return text;
    }
}
