// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit;

public enum Particle {
    CLOUD, CRIMSON_SPORE, CRIT, DUST, EGG_CRACK, ELECTRIC_SPARK, ENCHANT, EXPLOSION, EXPLOSION_EMITTER,
    FALLING_DUST, FALLING_WATER, FLAME, GUST_EMITTER_SMALL, HAPPY_VILLAGER, HEART, SMOKE, SNOWFLAKE, SQUID_INK;

    /** Particles are only counted by the stand-in, so their options are not kept. */
    public static class DustOptions {
        public DustOptions(Color color, float size) {
        }
    }
}
