// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit;

public final class Color {
    /**
     * These colors carry no RGB value, unlike Bukkit's.
     */
    public static final Color BLACK = new Color();
    public static final Color BLUE = new Color();
    public static final Color GREEN = new Color();
    public static final Color YELLOW = new Color();

    private Color() {
    }
}
