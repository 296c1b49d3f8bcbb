// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit;

public interface WorldBorder {
    Location getCenter();

    void setCenter(double x, double z);

    double getSize();

    void setSize(double newSize);

    void setSize(double newSize, long seconds);
}
