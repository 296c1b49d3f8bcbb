// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: the stand-in server itself.
package stubs.paper;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state behind every entity, players included. Each entity is a proxy implementing its type's
 * interface; a call runs the public method of this class with the same name and parameters.
 */
public final class StubEntity implements InvocationHandler {
    private static final Map<Method, Method> IMPLEMENTATIONS = new ConcurrentHashMap<>();

    private final StubWorld world;
    private final EntityType type;
    private final Entity proxy;
    private final UUID uuid = UUID.randomUUID();
    Location location;
    private Vector velocity = new Vector(0, 0, 0);
    public boolean onGround = true;
    private int fireTicks;
    private Component customName;
    private boolean customNameVisible;
    private boolean valid = true;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    /**
     * Every entity starts at 20 health whatever its type, whereas Paper starts each entity at its
     * type's own maximum.
     */
    private double health = 20;
    private final Map<Attribute, StubAttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private LivingEntity target;
    private boolean tamed, sitting;
    private AnimalTamer owner;
    private ProjectileSource shooter;
    private Vector direction;
    private float yield;
    private boolean incendiary;
    private int fuseTicks = 80;
    private final List<PotionEffect> customEffects = new ArrayList<>();
    ItemStack itemStack;
    boolean effect;

    // Players
    String name;
    boolean online = true;
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int foodLevel = 20, level;
    private float exp;
    public final Map<Material, Integer> cooldowns = new EnumMap<>(Material.class);
    private final StubPlayerInventory inventory;
    private InventoryView openView;
    /** Everything the entity was sent, as plain text in order: "chat: …", "title: …", "actionbar: …", "bossbar: …". */
    public final List<String> received = new ArrayList<>();
    public final Set<BossBar> bossBars = new LinkedHashSet<>();
    private String lastActionBar;

    StubEntity(StubWorld world, EntityType type, Location location) {
        this.world = world;
        this.type = type;
        this.location = location.clone();
        this.inventory = type == EntityType.PLAYER ? new StubPlayerInventory() : null;
        this.proxy = (Entity) Proxy.newProxyInstance(Entity.class.getClassLoader(), new Class<?>[]{type.getEntityClass()}, this);
    }

    /** The state behind an entity of the stand-in. */
    public static StubEntity of(Entity entity) {
        return (StubEntity) Proxy.getInvocationHandler(entity);
    }

    Entity proxy() {
        return proxy;
    }

    <T> T as(Class<T> cls) {
        return cls.cast(proxy);
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "equals":
                if (method.getParameterCount() == 1) return self == args[0];
                break;
            case "hashCode":
                if (method.getParameterCount() == 0) return System.identityHashCode(self);
                break;
            case "toString":
                if (method.getParameterCount() == 0) return type + (name != null ? "[" + name + "]" : "");
                break;
            default:
        }
        Method impl = IMPLEMENTATIONS.computeIfAbsent(method, m -> {
            try {
                return StubEntity.class.getMethod(m.getName(), m.getParameterTypes());
            } catch (NoSuchMethodException e) {
                return m;
            }
        });
        if (impl == method) {
            if (method.isDefault()) return InvocationHandler.invokeDefault(self, method, args);
            // An interface method with no public same-named method here and no default body
            // throws, whereas Paper would carry it out.
            throw new UnsupportedOperationException("the stand-in does not do " + method);
        }
        try {
            return impl.invoke(this, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    boolean within(Location center, double x, double y, double z) {
        return valid && Math.abs(location.getX() - center.getX()) <= x && Math.abs(location.getY() - center.getY()) <= y
                && Math.abs(location.getZ() - center.getZ()) <= z;
    }

    void tick() {
        // Only effects lasting Integer.MAX_VALUE stay; Paper's infinite duration of -1 is dropped
        // on the next tick here.
        effects.replaceAll((t, e) -> e.getDuration() == Integer.MAX_VALUE ? e : new PotionEffect(t, e.getDuration() - 1, e.getAmplifier()));
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }

    private void record(String kind, String text) {
        String line = kind + ": " + text;
        received.add(line);
        // The console prints an action bar only when it changes.
        boolean repeated = kind.equals("actionbar") && line.equals(lastActionBar);
        if (kind.equals("actionbar")) lastActionBar = line;
        if (StubServer.echo != null && !repeated) StubServer.echo.println("[" + getName() + "] " + line);
    }

    // ── Entity ───────────────────────────────────────────────────────

    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public World getWorld() { return world; }
    public Location getLocation() { return location.clone(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public boolean isOnGround() { return onGround; }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { this.fireTicks = ticks; }
    public void customName(Component name) { this.customName = name; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public boolean isValid() { return valid; }

    public boolean teleport(Location to) {
        // This always moves at once and reports success, and unlike Paper it fires no
        // PlayerTeleportEvent for players.
        location = to.clone();
        return true;
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>(world.getNearbyEntities(location, x, y, z));
        nearby.remove(proxy);
        return nearby;
    }

    public void remove() {
        valid = false;
        world.removeEntity(this);
    }

    /** A player who left logs in again: back online and in the world, as they were saved on quitting. */
    void rejoin() {
        valid = online = true;
        world.addEntity(this);
    }

    // ── CommandSender and Audience ───────────────────────────────────

    public String getName() { return name != null ? name : type.name(); }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return online; }

    public void sendMessage(Component message) {
        record("chat", StubServer.plain(message));
    }

    public void sendActionBar(Component message) {
        record("actionbar", StubServer.plain(message));
    }

    public void showTitle(Title title) {
        record("title", StubServer.plain(title.title()) + " | " + StubServer.plain(title.subtitle()));
    }

    public void showBossBar(BossBar bar) {
        bossBars.add(bar);
        record("bossbar", StubServer.plain(bar.name()));
    }

    public void hideBossBar(BossBar bar) {
        bossBars.remove(bar);
        record("bossbar hidden", StubServer.plain(bar.name()));
    }

    // ── LivingEntity ─────────────────────────────────────────────────

    public Location getEyeLocation() { return location.clone().add(0, 1.62, 0); }
    public double getHealth() { return health; }

    public void setHealth(double health) {
        double max = getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        if (health < 0 || health > max) throw new IllegalArgumentException("Health must be between 0 and " + max + "(" + health + ")");
        this.health = health;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // Creates an instance for any attribute the first time it is asked for, whereas Paper
        // returns null for an attribute the entity type does not have.
        return attributes.computeIfAbsent(attribute, StubAttributeInstance::new);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect present = effects.get(effect.getType());
        if (present != null && present.getAmplifier() > effect.getAmplifier()) return false;
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }

    public RayTraceResult rayTraceBlocks(double maxDistance) {
        Location eye = getEyeLocation();
        return world.rayTraceBlocks(eye, eye.getDirection(), maxDistance);
    }

    public Block getTargetBlockExact(int maxDistance) {
        RayTraceResult result = rayTraceBlocks(maxDistance);
        return result == null ? null : result.getHitBlock();
    }

    // ── HumanEntity and Player ───────────────────────────────────────

    public PlayerInventory getInventory() { return inventory; }
    /**
     * This is null when nothing is open, whereas Paper returns the player's own inventory view.
     */
    public InventoryView getOpenInventory() { return openView; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { this.gameMode = mode; }
    public void setCooldown(Material material, int ticks) { cooldowns.put(material, ticks); }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { this.foodLevel = level; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }

    /** Closes any open view first, as Paper does. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new StubInventoryView(top, inventory, as(org.bukkit.entity.HumanEntity.class));
        return openView;
    }

    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        openView = null;
        StubServer.get().getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    // ── Mobs, wolves, projectiles, TNT, items, lightning ─────────────

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public boolean isTamed() { return tamed; }
    public void setTamed(boolean tamed) { this.tamed = tamed; }
    public AnimalTamer getOwner() { return owner; }
    public void setOwner(AnimalTamer owner) { this.owner = owner; }
    public void setSitting(boolean sitting) { this.sitting = sitting; }
    public ProjectileSource getShooter() { return shooter; }
    public void setShooter(ProjectileSource shooter) { this.shooter = shooter; }
    public Vector getDirection() { return direction == null ? null : direction.clone(); }
    public void setDirection(Vector direction) { this.direction = direction.clone(); }
    public void setYield(float yield) { this.yield = yield; }
    public boolean isIncendiary() { return incendiary; }
    public void setIsIncendiary(boolean incendiary) { this.incendiary = incendiary; }
    public int getFuseTicks() { return fuseTicks; }
    public void setFuseTicks(int ticks) { this.fuseTicks = ticks; }
    public List<PotionEffect> getCustomEffects() { return List.copyOf(customEffects); }
    public ItemStack getItemStack() { return itemStack; }
    public boolean isEffect() { return effect; }

    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        // Appends even when an effect of that type is present, ignores overwrite and always
        // returns true, whereas Paper replaces or refuses a same-type effect by that flag and
        // returns whether it was added.
        customEffects.add(effect);
        return true;
    }
}
