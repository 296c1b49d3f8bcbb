// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: the stand-in server itself.
package stubs.paper;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A base value plus ADD_NUMBER modifiers. */
final class StubAttributeInstance implements AttributeInstance {
    private double base;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    StubAttributeInstance(Attribute attribute) {
        this.base = attribute.getDefaultValue();
    }

    @Override
    public double getBaseValue() {
        return base;
    }

    @Override
    public void setBaseValue(double value) {
        base = value;
    }

    @Override
    public Collection<AttributeModifier> getModifiers() {
        return List.copyOf(modifiers);
    }

    @Override
    public void addModifier(AttributeModifier modifier) {
        if (modifiers.contains(modifier)) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.add(modifier);
    }

    @Override
    public void removeModifier(AttributeModifier modifier) {
        modifiers.remove(modifier);
    }

    @Override
    public double getValue() {
        // Adds each modifier's amount whatever its operation, whereas the server scales the value
        // for ADD_SCALAR and MULTIPLY_SCALAR_1 modifiers.
        return base + modifiers.stream().mapToDouble(AttributeModifier::getAmount).sum();
    }
}
