// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit;

public final class Color {
    public static final Color BLACK = new Color(0x000000);
    public static final Color BLUE = new Color(0x0000FF);
    public static final Color GREEN = new Color(0x008000);
    public static final Color YELLOW = new Color(0xFFFF00);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public int asRGB() {
        return rgb;
    }
}
