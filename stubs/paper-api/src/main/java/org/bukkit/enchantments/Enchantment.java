// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.enchantments;

public abstract class Enchantment {
    public static final Enchantment BLAST_PROTECTION = of("blast_protection");
    public static final Enchantment FEATHER_FALLING = of("feather_falling");
    public static final Enchantment FORTUNE = of("fortune");
    public static final Enchantment SILK_TOUCH = of("silk_touch");

    private final String key;

    protected Enchantment(String key) {
        this.key = key;
    }

    private static Enchantment of(String key) {
        return new Enchantment(key) {
        };
    }

    @Override
    public String toString() {
        return key;
    }
}
