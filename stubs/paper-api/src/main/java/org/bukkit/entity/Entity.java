// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: written from the plug-in's calls.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

import java.util.List;
import java.util.UUID;

public interface Entity extends CommandSender {
    UUID getUniqueId();

    EntityType getType();

    World getWorld();

    Location getLocation();

    boolean teleport(Location location);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    boolean isOnGround();

    int getFireTicks();

    void setFireTicks(int ticks);

    void customName(Component name);

    void setCustomNameVisible(boolean visible);

    List<Entity> getNearbyEntities(double x, double y, double z);

    boolean isValid();

    void remove();
}
