// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: the stand-in server itself.
package stubs.paper;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** One flat world: BEDROCK at -64, STONE up to 63, AIR from 64; blocks keep what was set. No physics. */
public final class StubWorld implements World {
    private final Map<Long, Material> blocks = new HashMap<>();
    private final List<StubEntity> entities = new ArrayList<>();
    private final StubWorldBorder border = new StubWorldBorder(this);
    private long time;
    private boolean storm, thundering;

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    Material typeAt(int x, int y, int z) {
        Material set = blocks.get(key(x, y, z));
        if (set != null) return set;
        return y == -64 ? Material.BEDROCK : y > -64 && y < 64 ? Material.STONE : Material.AIR;
    }

    void setTypeAt(int x, int y, int z, Material type) {
        blocks.put(key(x, y, z), type);
    }

    @Override
    public String getName() {
        return "world";
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StubBlock(this, x, y, z);
    }

    @Override
    public Block getHighestBlockAt(Location location) {
        int x = location.getBlockX(), z = location.getBlockZ();
        for (int y = 319; y > getMinHeight(); y--) {
            if (typeAt(x, y, z) != Material.AIR) return getBlockAt(x, y, z);
        }
        return getBlockAt(x, getMinHeight(), z);
    }

    @Override
    public int getMinHeight() {
        return -64;
    }

    @Override
    public long getTime() {
        // Time never advances with ticks and is not reduced modulo 24000; in Bukkit world time
        // moves each tick, and getTime stays within 0 to 23999.
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public boolean hasStorm() {
        return storm;
    }

    @Override
    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

    @Override
    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    @Override
    public WorldBorder getWorldBorder() {
        return border;
    }

    // ── entities ─────────────────────────────────────────────────────

    StubEntity addEntity(EntityType type, Location location) {
        StubEntity entity = new StubEntity(this, type, location);
        addEntity(entity);
        return entity;
    }

    void addEntity(StubEntity entity) {
        entities.add(entity);
    }

    void removeEntity(StubEntity entity) {
        entities.remove(entity);
    }

    @Override
    public List<Entity> getEntities() {
        return entities.stream().map(StubEntity::proxy).toList();
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        return getEntities().stream().filter(cls::isInstance).map(cls::cast).toList();
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return entities.stream().filter(e -> e.within(location, x, y, z)).map(StubEntity::proxy).toList();
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        return addEntity(type, location).proxy();
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> cls) {
        for (EntityType type : EntityType.values()) {
            if (type.getEntityClass() == cls) return addEntity(type, location).as(cls);
        }
        throw new IllegalArgumentException("no entity type for " + cls);
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // The item lands at the exact location; Bukkit shifts a natural drop by a small random
        // offset.
        StubEntity entity = addEntity(EntityType.ITEM, location);
        entity.itemStack = item.clone();
        return entity.as(Item.class);
    }

    @Override
    public LightningStrike strikeLightning(Location location) {
        return addEntity(EntityType.LIGHTNING_BOLT, location).as(LightningStrike.class);
    }

    @Override
    public LightningStrike strikeLightningEffect(Location location) {
        StubEntity entity = addEntity(EntityType.LIGHTNING_BOLT, location);
        entity.effect = true;
        return entity.as(LightningStrike.class);
    }

    /** The nearest accepted entity whose 0.6 x 1.8 box the ray meets within maxDistance. */
    @Override
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, Predicate<? super Entity> filter) {
        Vector dir = direction.clone().normalize();
        StubEntity best = null;
        double bestDistance = maxDistance;
        for (StubEntity e : new ArrayList<>(entities)) {
            if (!filter.test(e.proxy())) continue;
            Location l = e.location;
            // Bukkit tests each entity's own bounding box rather than one size for every type.
            double d = rayBox(start, dir, l.getX() - 0.3, l.getY(), l.getZ() - 0.3, l.getX() + 0.3, l.getY() + 1.8, l.getZ() + 0.3);
            if (d >= 0 && d <= bestDistance) {
                best = e;
                bestDistance = d;
            }
        }
        if (best == null) return null;
        // No hit position or hit face is given; Bukkit's result carries the point where the ray
        // meets the box.
        return new RayTraceResult(null, best.proxy());
    }

    /** Distance along the ray to the box, or -1 when the ray misses it. */
    private static double rayBox(Location o, Vector d, double x0, double y0, double z0, double x1, double y1, double z1) {
        double[] origin = {o.getX(), o.getY(), o.getZ()}, dir = {d.getX(), d.getY(), d.getZ()};
        double[] min = {x0, y0, z0}, max = {x1, y1, z1};
        double near = 0, far = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(dir[i]) < 1e-9) {
                if (origin[i] < min[i] || origin[i] > max[i]) return -1;
                continue;
            }
            double t0 = (min[i] - origin[i]) / dir[i], t1 = (max[i] - origin[i]) / dir[i];
            near = Math.max(near, Math.min(t0, t1));
            far = Math.min(far, Math.max(t0, t1));
        }
        return near <= far ? near : -1;
    }

    /** The first non-AIR block along the ray within maxDistance, or null. */
    RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance) {
        Vector dir = direction.clone().normalize();
        for (double d = 0; d <= maxDistance; d += 0.05) {
            Location at = start.clone().add(dir.clone().multiply(d));
            if (typeAt(at.getBlockX(), at.getBlockY(), at.getBlockZ()) != Material.AIR) {
                return new RayTraceResult(at.getBlock(), null);
            }
        }
        return null;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Nobody hears the stand-in.
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // Nobody sees the stand-in's particles.
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
        // Nobody sees the stand-in's particles.
    }

    void tick() {
        for (StubEntity e : new ArrayList<>(entities)) e.tick();
        border.tick();
    }
}
