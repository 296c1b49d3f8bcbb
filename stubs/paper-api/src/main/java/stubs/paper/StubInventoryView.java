// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: the stand-in server itself.
package stubs.paper;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

record StubInventoryView(Inventory getTopInventory, Inventory getBottomInventory, HumanEntity getPlayer) implements InventoryView {
    @Override
    public Component title() {
        return ((StubInventory) getTopInventory).title();
    }
}
