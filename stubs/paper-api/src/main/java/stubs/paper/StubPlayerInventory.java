// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: the stand-in server itself.
package stubs.paper;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 41 slots: 0–35 main (0 is the main hand), 36–39 boots to helmet, 40 the off hand. */
final class StubPlayerInventory extends StubInventory implements PlayerInventory {
    private static final int BOOTS = 36, OFF_HAND = 40;

    StubPlayerInventory() {
        super(41, Component.text("Crafting"));
    }

    @Override
    int storageSize() {
        return 36;
    }

    private ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR);
    }

    @Override
    public ItemStack getItemInMainHand() {
        // The main hand is fixed to slot 0 here; in Paper it is the selected hotbar slot, which
        // can be any of 0 to 8.
        return orAir(getItem(0));
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND));
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    @Override
    public ItemStack getBoots() {
        return getItem(BOOTS);
    }

    @Override
    public void setBoots(ItemStack boots) {
        setItem(BOOTS, boots);
    }

    @Override
    public ItemStack[] getArmorContents() {
        ItemStack[] armor = new ItemStack[4];
        for (int i = 0; i < 4; i++) armor[i] = getItem(BOOTS + i);
        return armor;
    }

    @Override
    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) setItem(BOOTS + i, i < items.length ? items[i] : null);
    }
}
