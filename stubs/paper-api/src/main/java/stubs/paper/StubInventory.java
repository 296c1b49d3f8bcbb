// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: the stand-in server itself.
package stubs.paper;

import net.kyori.adventure.text.Component;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import java.util.HashMap;

/** Slots hold the stacks themselves, so a stack read from a slot changes the slot, as Paper's mirrors do. */
public class StubInventory implements Inventory {
    private final ItemStack[] slots;
    private final Component title;

    public StubInventory(int size, Component title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    Component title() {
        return title;
    }

    /** The slots addItem fills. */
    int storageSize() {
        return slots.length;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        if (item != null && item.getAmount() <= 0) slots[index] = item = null;
        return item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == org.bukkit.Material.AIR ? null : item;
    }

    /** Fills like stacks up to 64, then empty slots; returns what did not fit by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int s = 0; s < storageSize() && left > 0; s++) {
                ItemStack present = getItem(s);
                // Stacks every item to 64, while Paper caps each stack at its item's maximum, such
                // as 16 for ender pearls or 1 for a sword.
                if (present != null && present.isSimilar(items[i]) && present.getAmount() < 64) {
                    int moved = Math.min(left, 64 - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int s = 0; s < storageSize() && left > 0; s++) {
                if (getItem(s) == null) {
                    ItemStack placed = items[i].clone();
                    placed.setAmount(Math.min(left, 64));
                    slots[s] = placed;
                    left -= placed.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) contents[i] = getItem(i);
        return contents;
    }

    @Override
    public void setContents(ItemStack[] items) {
        for (int i = 0; i < slots.length; i++) setItem(i, i < items.length ? items[i] : null);
    }
}
