// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.potion;

public abstract class PotionEffectType {
    public static final PotionEffectType ABSORPTION = of("absorption");
    public static final PotionEffectType CONDUIT_POWER = of("conduit_power");
    public static final PotionEffectType DOLPHINS_GRACE = of("dolphins_grace");
    public static final PotionEffectType FIRE_RESISTANCE = of("fire_resistance");
    public static final PotionEffectType GLOWING = of("glowing");
    public static final PotionEffectType HASTE = of("haste");
    public static final PotionEffectType INVISIBILITY = of("invisibility");
    public static final PotionEffectType JUMP_BOOST = of("jump_boost");
    public static final PotionEffectType LEVITATION = of("levitation");
    public static final PotionEffectType NIGHT_VISION = of("night_vision");
    public static final PotionEffectType POISON = of("poison");
    public static final PotionEffectType REGENERATION = of("regeneration");
    public static final PotionEffectType RESISTANCE = of("resistance");
    public static final PotionEffectType SATURATION = of("saturation");
    public static final PotionEffectType SLOWNESS = of("slowness");
    public static final PotionEffectType SPEED = of("speed");
    public static final PotionEffectType STRENGTH = of("strength");
    public static final PotionEffectType WATER_BREATHING = of("water_breathing");
    public static final PotionEffectType WEAKNESS = of("weakness");
    public static final PotionEffectType WITHER = of("wither");

    private final String key;

    protected PotionEffectType(String key) {
        this.key = key;
    }

    /**
     * Builds a bare anonymous subclass around a plain key with no namespace, whereas Paper's types
     * are Keyed and getKey gives a NamespacedKey.
     */
    private static PotionEffectType of(String key) {
        return new PotionEffectType(key) {
        };
    }

    @Override
    public String toString() {
        return key;
    }
}
