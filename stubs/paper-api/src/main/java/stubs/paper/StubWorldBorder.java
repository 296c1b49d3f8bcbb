// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: the stand-in server itself.
package stubs.paper;

import org.bukkit.Location;
import org.bukkit.WorldBorder;

/** Center and size; a timed resize moves the size evenly each tick and reaches it after seconds x 20 ticks. */
final class StubWorldBorder implements WorldBorder {
    private final StubWorld world;
    private double centerX, centerZ;
    private double size = 59999968;
    private double target;
    private long ticksLeft;

    StubWorldBorder(StubWorld world) {
        this.world = world;
    }

    @Override
    public Location getCenter() {
        return new Location(world, centerX, 0, centerZ);
    }

    @Override
    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    @Override
    public double getSize() {
        return size;
    }

    @Override
    public void setSize(double newSize) {
        setSize(newSize, 0);
    }

    @Override
    public void setSize(double newSize, long seconds) {
        target = newSize;
        ticksLeft = seconds * 20;
        if (ticksLeft <= 0) size = newSize;
    }

    void tick() {
        if (ticksLeft <= 0) return;
        size += (target - size) / ticksLeft;
        ticksLeft--;
    }
}
