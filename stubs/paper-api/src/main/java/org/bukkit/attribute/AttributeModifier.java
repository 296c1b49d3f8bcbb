// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.attribute;

import org.bukkit.inventory.EquipmentSlot;

import java.util.UUID;

public class AttributeModifier {
    private final UUID uuid;
    private final String name;
    private final double amount;
    private final Operation operation;
    private final EquipmentSlot slot;

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation) {
        this(uuid, name, amount, operation, null);
    }

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation, EquipmentSlot slot) {
        this.uuid = uuid;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
        this.slot = slot;
    }

    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public double getAmount() { return amount; }
    public Operation getOperation() { return operation; }
    public EquipmentSlot getSlot() { return slot; }

    @Override
    public boolean equals(Object o) {
        // Only the UUID decides equality here, whereas Bukkit's modifier also compares name,
        // amount, operation and slot.
        return o instanceof AttributeModifier m && uuid.equals(m.uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    public enum Operation {
        ADD_NUMBER
    }
}
