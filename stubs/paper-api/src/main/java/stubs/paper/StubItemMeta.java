// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: the stand-in server itself.
package stubs.paper;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Display name, lore, enchantments and attribute modifiers; ItemStack hands out and keeps copies. */
public class StubItemMeta implements ItemMeta {
    private Component displayName;
    private List<Component> lore;
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final Map<Attribute, List<AttributeModifier>> modifiers = new LinkedHashMap<>();

    public static StubItemMeta forType(Material type) {
        return type == Material.PLAYER_HEAD ? new StubSkullMeta() : new StubItemMeta();
    }

    public StubItemMeta copy() {
        StubItemMeta copy = forType(this instanceof StubSkullMeta ? Material.PLAYER_HEAD : Material.STONE);
        copy.displayName = displayName;
        copy.lore = lore == null ? null : new ArrayList<>(lore);
        copy.enchants.putAll(enchants);
        modifiers.forEach((a, list) -> copy.modifiers.put(a, new ArrayList<>(list)));
        copyInto(copy);
        return copy;
    }

    void copyInto(StubItemMeta copy) {
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component name) {
        this.displayName = name;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasEnchant(Enchantment enchantment) {
        return enchants.containsKey(enchantment);
    }

    @Override
    public int getEnchantLevel(Enchantment enchantment) {
        return enchants.getOrDefault(enchantment, 0);
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Stores any level and ignores ignoreLevelRestriction, whereas Paper refuses a level
        // outside the enchantment's range, returning false, unless that flag is true.
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    @Override
    public boolean removeEnchant(Enchantment enchantment) {
        return enchants.remove(enchantment) != null;
    }

    @Override
    public Collection<AttributeModifier> getAttributeModifiers(Attribute attribute) {
        List<AttributeModifier> list = modifiers.get(attribute);
        return list == null ? null : List.copyOf(list);
    }

    @Override
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        // Accepts a modifier that is already present and adds it again, whereas Paper rejects a
        // modifier already on the item with an exception.
        return modifiers.computeIfAbsent(attribute, a -> new ArrayList<>()).add(modifier);
    }

    @Override
    public boolean removeAttributeModifier(Attribute attribute) {
        return modifiers.remove(attribute) != null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StubItemMeta m && o.getClass() == getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && enchants.equals(m.enchants) && modifiers.equals(m.modifiers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, modifiers);
    }
}
