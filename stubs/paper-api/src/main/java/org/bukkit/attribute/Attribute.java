// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH(20), GENERIC_ARMOR(0), GENERIC_SCALE(1), GENERIC_ATTACK_DAMAGE(1), GENERIC_ATTACK_SPEED(4),
    PLAYER_ENTITY_INTERACTION_RANGE(3), PLAYER_BLOCK_INTERACTION_RANGE(4.5), PLAYER_BLOCK_BREAK_SPEED(1);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
