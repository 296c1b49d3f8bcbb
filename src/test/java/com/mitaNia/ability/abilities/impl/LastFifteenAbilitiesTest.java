/*
 * Drives fifteen abilities through their iron use, gold use and passive inside the stub server
 * from PluginTest. Each test joins players, assigns the ability with give, fires it with use and
 * advances time with tick, then checks block types, entity counts, potion amplifiers, attribute
 * base values and sent messages. The helpers below read world state or raise events through the
 * plugin manager so the plugin's listeners run. Tests that fire an ability twice reset cooldowns
 * with the cqcooldown console command in between. Some call away before a timed revert and then
 * check that the revert still happened.
 */
package com.mitaNia.ability.abilities.impl;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;
import com.mitaNia.ability.PluginTest;
import com.mitaNia.ability.abilities.AbilityManager;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import stubs.paper.StubEntity;

import java.util.Arrays;
import java.util.List;

import static org.bukkit.Material.*;
import static org.bukkit.potion.PotionEffectType.*;
import static org.junit.jupiter.api.Assertions.*;

/** Giant to Kirby: iron, gold and passive as each ability's description promises. */
class LastFifteenAbilitiesTest extends PluginTest {

    private World w() { return server.getWorld(); }
    private AbilityManager am() { return plugin.getAbilityManager(); }
    /**
     * Adds 0.5 to x and z to aim at the block centre, so loc(10, 64, 0) gives (10.5, 64, 0.5).
     */
    private Location loc(int x, int y, int z) { return new Location(w(), x + 0.5, y, z + 0.5); }
    private Material at(int x, int y, int z) { return w().getBlockAt(x, y, z).getType(); }
    /**
     * Counts every entity of the type in the world, not only those the ability spawned, so the
     * druid, ant man and kirby checks are absolute totals.
     */
    private long count(EntityType type) { return w().getEntities().stream().filter(e -> e.getType() == type).count(); }
    private double base(Player p, Attribute a) { return p.getAttribute(a).getBaseValue(); }
    /**
     * Going through the plugin manager makes the plugin's registered listeners handle the
     * hand-built event as they would a real one.
     */
    private void call(Event e) { server.getPluginManager().callEvent(e); }

    /**
     * Returns -1 when the effect is absent, so absence and level can be asserted with one int
     * comparison; amplifier 0 is level I.
     */
    private int amp(LivingEntity e, PotionEffectType type) {
        PotionEffect effect = e.getPotionEffect(type);
        return effect == null ? -1 : effect.getAmplifier();
    }

    /**
     * Base damage is fixed at 2 and the event is returned after listeners ran, so getDamage shows
     * any change they made (the musician's hit reads 3).
     */
    private EntityDamageByEntityEvent hit(Player attacker, Player victim) {
        EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(attacker, victim, DamageCause.ENTITY_ATTACK, 2);
        call(e);
        return e;
    }

    /**
     * Teleports before firing the event, so a listener that reads the player's location already
     * sees the destination.
     */
    private void move(Player p, Location to) {
        Location from = p.getLocation();
        p.teleport(to);
        call(new PlayerMoveEvent(p, from, to));
    }

    /**
     * Sums stack sizes over every slot and skips nulls, so items split across several stacks are
     * counted in full.
     */
    private int amount(Player p, Material m) {
        return Arrays.stream(p.getInventory().getContents()).filter(i -> i != null && i.getType() == m).mapToInt(ItemStack::getAmount).sum();
    }

    /**
     * Keeps only the amounts, in the order the meta lists the modifiers for that attribute.
     */
    private List<Double> modifiers(ItemMeta meta, Attribute a) {
        return meta.getAttributeModifiers(a).stream().map(AttributeModifier::getAmount).toList();
    }

    @Test
    void giant() {
        Player p = join("p", false);
        give(p, "giant");
        assertEquals(14, base(p, Attribute.GENERIC_MAX_HEALTH));
        // Gold before iron is refused, and the gold cooldown must stay unset.
        use(p, GOLD_INGOT); // human form: refused
        assertFalse(am().isGoldOnCooldown(p.getUniqueId()));
        use(p, IRON_INGOT);
        assertEquals(60, base(p, Attribute.GENERIC_MAX_HEALTH));
        assertEquals(60, p.getHealth());
        assertEquals(10, base(p, Attribute.GENERIC_SCALE));
        use(p, GOLD_INGOT);
        assertTrue(am().isGoldOnCooldown(p.getUniqueId()));
        // Landing from a fall breaks the ground below
        StubEntity.of(p).onGround = false;
        // The player must spend a tick in the air with downward velocity before the tick that
        // lands, or no landing is seen.
        p.setVelocity(new Vector(0, -1, 0));
        tick(1);
        StubEntity.of(p).onGround = true;
        tick(1);
        assertEquals(AIR, at(0, 60, 0));
        // 1000 ticks later the form has reverted to 14 max health and scale 1.
        tick(1000);
        assertEquals(14, base(p, Attribute.GENERIC_MAX_HEALTH));
        assertEquals(1, base(p, Attribute.GENERIC_SCALE));
        // Away through the revert: back to human size once back online
        run(server.getConsole(), "cqcooldown");
        use(p, IRON_INGOT);
        // 1020 ticks away spans the same revert point, and scale must still be 1 after the player
        // is back.
        away(p, 1020);
        tick(20);
        assertEquals(1, base(p, Attribute.GENERIC_SCALE));
    }

    @Test
    void druid() {
        Player p = join("p", false);
        give(p, "druid");
        use(p, IRON_INGOT);
        // Iron spawns five creepers and five husks.
        assertEquals(5, count(EntityType.CREEPER));
        assertEquals(5, count(EntityType.HUSK));
        // A chicken 10 blocks along x serves as the control that must stay out of the gold's
        // reach.
        Entity far = w().spawnEntity(loc(10, 64, 0), EntityType.CHICKEN);
        use(p, GOLD_INGOT);
        // Regeneration must not appear after 39 ticks but must appear on tick 40.
        tick(39);
        assertEquals(-1, amp(p, REGENERATION));
        tick(1);
        // Every living entity except the far chicken, including the caster and the spawned mobs,
        // must have regeneration.
        for (LivingEntity e : w().getEntitiesByClass(LivingEntity.class)) {
            assertEquals(e != far, e.getPotionEffect(REGENERATION) != null, e.toString());
        }
    }

    @Test
    void werewolf() {
        Player p = join("p", false);
        give(p, "werewolf");
        use(p, IRON_INGOT);
        // Amplifiers are zero-based: 9 is Absorption X, 2 is Speed III and 0 is Strength I.
        assertEquals(9, amp(p, ABSORPTION));
        assertEquals(2, amp(p, SPEED));
        assertEquals(0, amp(p, STRENGTH));
        use(p, GOLD_INGOT);
        var wolves = w().getEntitiesByClass(Wolf.class);
        assertEquals(2, wolves.size());
        assertTrue(wolves.stream().allMatch(wolf -> wolf.isTamed() && wolf.getOwner() == p));
        // Time 14000 (night) must double the scale within 20 ticks, and time 1000 must bring it
        // back to 1.
        w().setTime(14000);
        tick(20);
        assertEquals(2, base(p, Attribute.GENERIC_SCALE));
        w().setTime(1000);
        tick(20);
        assertEquals(1, base(p, Attribute.GENERIC_SCALE));
    }

    @Test
    void plunderer() {
        Player p = join("p", false), q = join("q", false);
        give(p, "plunderer");
        q.teleport(loc(10, 64, 0));
        use(p, GOLD_INGOT); // nobody within 3 blocks
        assertNull(p.getOpenInventory());
        assertFalse(am().isGoldOnCooldown(p.getUniqueId()));
        // At 2 blocks q is now inside the 3-block range, so this gold opens a menu.
        q.teleport(loc(2, 64, 0));
        q.getInventory().setItem(5, new ItemStack(DIAMOND_SWORD));
        use(p, GOLD_INGOT);
        q.getInventory().setArmorContents(new ItemStack[]{new ItemStack(DIAMOND_BOOTS), null, null, null});
        p.getInventory().setItem(9, new ItemStack(DIAMOND_BOOTS));
        // A click below the menu must be cancelled and must leave q's boots in place.
        InventoryClickEvent below = new InventoryClickEvent(p.getOpenInventory(), 36); // own slot 9, under the menu
        call(below);
        assertTrue(below.isCancelled());
        assertEquals(DIAMOND_BOOTS, q.getInventory().getArmorContents()[0].getType());
        // Raw slot 5 of the menu must take q's slot-5 sword and put it in p's inventory.
        call(new InventoryClickEvent(p.getOpenInventory(), 5));
        assertNull(q.getInventory().getItem(5));
        assertEquals(1, amount(p, DIAMOND_SWORD));
        // Iron: whoever hits the plunderer within 8 s drops the held item
        use(p, IRON_INGOT);
        q.getInventory().setItemInMainHand(new ItemStack(STONE_SWORD));
        hit(q, p);
        assertEquals(AIR, q.getInventory().getItemInMainHand().getType());
        assertTrue(w().getEntitiesByClass(Item.class).stream().anyMatch(i -> i.getItemStack().getType() == STONE_SWORD));
    }

    @Test
    void iceMage() {
        Player p = join("p", false), q = join("q", false), r = join("r", false);
        give(p, "icemage");
        use(p, GOLD_INGOT);
        // Gold lays blue ice both under the caster and as far out as (10, 55, 5).
        assertEquals(BLUE_ICE, at(0, 63, 0));
        assertEquals(BLUE_ICE, at(10, 55, 5));
        tick(20); // standing on blue ice
        assertEquals(1, amp(p, SPEED));
        assertEquals(0, amp(p, RESISTANCE));
        use(p, IRON_INGOT);
        // Under iron, the first hit gives the victim Slowness VII (amplifier 6).
        hit(p, q);
        assertEquals(6, amp(q, SLOWNESS));
        hit(q, p); // being hit ends the freeze state
        hit(p, r);
        // Because p was hit in between, this hit on r must give no slowness.
        assertEquals(-1, amp(r, SLOWNESS));
    }

    @Test
    void chef() {
        Player p = join("p", false), q = join("q", false);
        give(p, "chef");
        q.teleport(loc(5, 64, 0));
        use(p, IRON_INGOT); // nobody in sight
        assertFalse(am().isIronOnCooldown(p.getUniqueId()));
        q.teleport(loc(0, 64, 5)); // p faces +z
        use(p, IRON_INGOT);
        // The iron must leave q's food level at 16.
        assertEquals(16, q.getFoodLevel());
        use(p, GOLD_INGOT);
        // Takes the first dropped item, which must be food or a potion.
        Material food = w().getEntitiesByClass(Item.class).iterator().next().getItemStack().getType();
        assertTrue(food.isEdible() || food.name().endsWith("POTION"), food.name());
    }

    @Test
    void glassArtisan() {
        Player p = join("p", false), q = join("q", false);
        give(p, "glassartisan");
        w().getBlockAt(0, 72, 0).setType(CAVE_AIR); // the orb closes in a cave too
        use(p, IRON_INGOT);
        // Both glass blocks lie 8 blocks from (0, 64, 0), one straight up and one along x, while
        // (0, 66, 0) inside stays air.
        assertEquals(BLACK_STAINED_GLASS, at(0, 72, 0));
        assertEquals(BLACK_STAINED_GLASS, at(8, 64, 0));
        assertEquals(AIR, at(0, 66, 0)); // hollow
        // Another player's attempt to break the shell must be cancelled, and the glass must
        // remain.
        assertTrue(server.breakBlock(q, w().getBlockAt(0, 72, 0)).isCancelled());
        assertEquals(BLACK_STAINED_GLASS, at(0, 72, 0));
        // After 600 ticks both shell blocks must be air again.
        tick(600);
        assertEquals(AIR, at(0, 72, 0));
        assertEquals(AIR, at(8, 64, 0));
        // Gold: the walked path turns into trap glass (SystemsTest covers the trap going off)
        use(p, GOLD_INGOT);
        move(p, loc(0, 64, 3));
        // Moving to (0, 64, 3) must turn (1, 63, 4) beside the path into stained glass of some
        // colour.
        assertTrue(at(1, 63, 4).name().endsWith("_STAINED_GLASS"));
    }

    @Test
    void jester() {
        Player p = join("p", false);
        give(p, "jester");
        // The jester keeps the currently dealt ability per player UUID.
        JesterAbility jester = (JesterAbility) am().getAbility(p.getUniqueId());
        assertTrue(wasSent(p, "능력이 바뀌었습니다: " + jester.getCurrentAbility(p.getUniqueId()).getKoreanName()));
        // Re-gives up to 2000 times until a werewolf is dealt; the bound keeps the loop finite.
        for (int i = 0; i < 2000 && !(jester.getCurrentAbility(p.getUniqueId()) instanceof WerewolfAbility); i++) give(p, "jester");
        // The buffs then come from the dealt werewolf, as Absorption X shows.
        use(p, IRON_INGOT); // the werewolf's buffs
        assertEquals(9, amp(p, ABSORPTION));
        // Within the next 200 ticks exactly one more deal message must arrive.
        long deals = received(p).stream().filter(l -> l.contains("능력이 바뀌었습니다")).count();
        tick(200);
        assertEquals(deals + 1, received(p).stream().filter(l -> l.contains("능력이 바뀌었습니다")).count());
        // A dealt glass artisan's gold lays its trail too
        for (int i = 0; i < 2000 && !(jester.getCurrentAbility(p.getUniqueId()) instanceof GlassArtisanAbility); i++) give(p, "jester");
        use(p, GOLD_INGOT);
        move(p, loc(0, 64, 3));
        assertTrue(at(1, 63, 4).name().endsWith("_STAINED_GLASS"));
    }

    @Test
    void musician() {
        Player p = join("p", false), q = join("q", false);
        give(p, "musician");
        use(p, IRON_INGOT);
        // One step along z must lay jukeboxes at (1, 63, 2) and (-1, 63, 0), on either side of the
        // path.
        move(p, loc(0, 64, 1));
        assertEquals(JUKEBOX, at(1, 63, 2));
        assertEquals(JUKEBOX, at(-1, 63, 0));
        q.teleport(loc(1, 64, 2));
        tick(20);
        // q standing at block (1, 2) must appear on the bar as "q: 1, 2".
        assertTrue(wasSent(p, "q: 1, 2")); // boss bar
        // After 200 ticks in all, the path block must be stone again.
        tick(180);
        assertEquals(STONE, at(1, 63, 2));
        // Gold: a hit while "Hit!" shows deals one more damage
        use(p, GOLD_INGOT);
        // Waits up to 200 ticks for the first cue, so the hit below lands while it shows.
        for (int i = 0; i < 200 && !wasSent(p, "title: Hit!"); i++) tick(1);
        // The base 2 damage plus one gives 3.
        assertEquals(3, hit(p, q).getDamage());
        // A hit 8 ticks after each "Hit!" counts, however soon the next "Hit!" follows
        tick(300);
        for (int game = 0; game < 8; game++) {
            // The cooldown reset and the cleared message list let each of the 8 games be judged
            // only on its own cues.
            run(server.getConsole(), "cqcooldown");
            received(p).clear();
            use(p, GOLD_INGOT);
            long cues = 0;
            // since is -1 before any cue, 0 on the tick a new cue arrives, then counts up; a hit
            // fires exactly 8 ticks after the latest cue, so a cue on tick 40 means a hit on tick
            // 48, and a newer cue restarts the count.
            for (int i = 0, since = -1; i < 300; i++) {
                tick(1);
                long now = received(p).stream().filter(l -> l.startsWith("title: Hit!")).count();
                since = now > cues ? 0 : since < 0 ? -1 : since + 1;
                cues = now;
                if (since == 8) hit(p, q);
            }
            // Each game must report 7 successes.
            assertTrue(wasSent(p, "성공: 7회"));
        }
        // Losing the ability puts the path back at once
        use(p, IRON_INGOT);
        move(p, loc(0, 64, 3));
        assertEquals(JUKEBOX, at(1, 63, 4));
        // Giving another ability must turn the jukebox back into stone at once.
        give(p, "flash");
        assertEquals(STONE, at(1, 63, 4));
    }

    @Test
    void flash() {
        Player p = join("p", false);
        give(p, "flash");
        tick(1);
        // The passive is Speed II after one tick.
        assertEquals(1, amp(p, SPEED));
        use(p, GOLD_INGOT); // empty off hand
        assertTrue(wasSent(p, "왼손에 무기가 없습니다"));
        assertFalse(am().isGoldOnCooldown(p.getUniqueId()));
        p.getInventory().setItemInOffHand(new ItemStack(IRON_SWORD));
        use(p, GOLD_INGOT);
        // The message must report attack damage going from 6.0 to 4.5.
        assertTrue(wasSent(p, "공격 피해 6.0 → 4.5"));
        ItemMeta meta = p.getInventory().getItemInOffHand().getItemMeta();
        // The off-hand sword must now carry one attack damage modifier of 3.5 and one attack speed
        // modifier of -0.5.
        assertEquals(List.of(3.5), modifiers(meta, Attribute.GENERIC_ATTACK_DAMAGE));
        assertEquals(List.of(-0.5), modifiers(meta, Attribute.GENERIC_ATTACK_SPEED));
        use(p, IRON_INGOT);
        // Iron gives Speed VII, and within 10 ticks lightning appears, all of it effect-only.
        assertEquals(6, amp(p, SPEED));
        tick(10);
        var strikes = w().getEntitiesByClass(LightningStrike.class);
        assertFalse(strikes.isEmpty());
        assertTrue(strikes.stream().allMatch(LightningStrike::isEffect));
    }

    @Test
    void antMan() {
        Player p = join("p", false);
        give(p, "antman");
        use(p, IRON_INGOT);
        // Iron sets scale 0.2 and Speed III, and both revert to scale 1 after 200 ticks.
        assertEquals(0.2, base(p, Attribute.GENERIC_SCALE));
        assertEquals(2, amp(p, SPEED));
        tick(200);
        assertEquals(1, base(p, Attribute.GENERIC_SCALE));
        use(p, GOLD_INGOT);
        // Gold spawns 10 silverfish.
        assertEquals(10, count(EntityType.SILVERFISH));
        // Away through the restore: back to full size once back online
        run(server.getConsole(), "cqcooldown");
        use(p, IRON_INGOT);
        // 220 ticks away spans the 200-tick restore, and scale must still be 1 after return.
        away(p, 220);
        tick(20);
        assertEquals(1, base(p, Attribute.GENERIC_SCALE));
    }

    @Test
    void weatherChild() {
        Player p = join("p", false), q = join("q", false);
        give(p, "weatherchild");
        World w = w();
        // Starts past one day, and after the iron the time must be below 24000 and equal to the
        // value in the message.
        w.setTime(99999);
        use(p, IRON_INGOT);
        // Picks the expected label: clear when there is no storm, thunder when thundering,
        // otherwise rain.
        String weather = !w.hasStorm() ? "화창함" : w.isThundering() ? "천둥번개" : "비";
        assertTrue(w.getTime() < 24000);
        assertTrue(wasSent(p, "날씨: " + weather + ", 시간: " + w.getTime()));
        w.setStorm(false);
        use(p, GOLD_INGOT);
        // In clear weather gold sets fire at (3, 64, 0) but not where the caster stands.
        assertEquals(FIRE, at(3, 64, 0));
        assertEquals(AIR, at(0, 64, 0)); // not where the caster stands
        run(server.getConsole(), "cqcooldown");
        w.setStorm(true);
        w.setThundering(false);
        use(p, GOLD_INGOT);
        // In rain without thunder, water appears at (0, 60, 0).
        assertEquals(WATER, at(0, 60, 0));
        run(server.getConsole(), "cqcooldown");
        w.setThundering(true);
        q.teleport(loc(5, 64, 0));
        use(p, GOLD_INGOT);
        // In thunder, exactly one strike lands on q's location.
        assertEquals(List.of(q.getLocation()), w.getEntitiesByClass(LightningStrike.class).stream().map(Entity::getLocation).toList());
        tick(1);
        assertEquals(0, amp(p, FIRE_RESISTANCE));
        assertEquals(0, amp(p, WATER_BREATHING));
    }

    @Test
    void pokemonMaster() {
        Player p = join("p", false);
        give(p, "pokemonmaster");
        use(p, GOLD_INGOT);
        PlayerInventory inv = p.getInventory();
        // Moves the first filled ball that gold gave into the off hand, clearing the slot it came
        // from.
        ItemStack ball = Arrays.stream(inv.getContents()).filter(PokemonMasterAbility::isFilledBall).findFirst().orElseThrow();
        inv.setItem(Arrays.asList(inv.getContents()).indexOf(ball), null);
        inv.setItemInOffHand(ball);
        // The caught type is stored as the enum name string.
        EntityType type = EntityType.valueOf(PokemonMasterAbility.getCaughtEntityType(ball));
        long before = count(type);
        // Iron must release one more entity of that type and leave an empty ball in the off hand.
        use(p, IRON_INGOT);
        assertEquals(before + 1, count(type));
        assertTrue(PokemonMasterAbility.isEmptyBall(inv.getItemInOffHand()));
        // Sneaking gives an empty ball; right-clicking an entity with it catches the entity
        inv.setItemInMainHand(null);
        call(new PlayerToggleSneakEvent(p, true));
        Entity chicken = w().spawnEntity(loc(0, 64, 2), EntityType.CHICKEN);
        call(new PlayerInteractEntityEvent(p, chicken, EquipmentSlot.HAND));
        // The chicken must be removed, and the ball must now record CHICKEN.
        assertFalse(chicken.isValid());
        assertEquals("CHICKEN", PokemonMasterAbility.getCaughtEntityType(inv.getItemInMainHand()));
    }

    @Test
    void eggSteamer() {
        Player p = join("p", false), q = join("q", false);
        give(p, "eggsteamer");
        use(p, IRON_INGOT); // fewer than 3 eggs
        assertFalse(am().isIronOnCooldown(p.getUniqueId()));
        // Over 80 ticks, at one egg every 40 ticks, the player gets 2 eggs.
        tick(80);
        assertEquals(2, amount(p, EGG)); // one every 2 s
        p.getInventory().addItem(new ItemStack(EGG, 8));
        // Starting from 10 eggs, 16 ticks of iron must leave 7 eggs and five snowballs shot by p.
        use(p, IRON_INGOT);
        tick(16);
        assertEquals(7, amount(p, EGG));
        var balls = w().getEntitiesByClass(Snowball.class);
        assertEquals(5, balls.size());
        assertTrue(balls.stream().allMatch(b -> b.getShooter() == p));
        q.teleport(loc(0, 64, 5));
        call(new ProjectileHitEvent(balls.iterator().next(), q));
        // A hit must set 60 fire ticks and push q along +z, away from p, since q stands at z 5.
        assertEquals(60, q.getFireTicks());
        assertTrue(q.getVelocity().getZ() > 0);
        // Gold must take every egg and give Weakness I.
        use(p, GOLD_INGOT);
        assertEquals(0, amount(p, EGG));
        assertEquals(0, amp(p, WEAKNESS));
        // After two hits from q and 140 ticks, two TNT must exist and p must have Resistance X.
        hit(q, p);
        hit(q, p);
        tick(140);
        assertEquals(2, count(EntityType.TNT));
        assertEquals(9, amp(p, RESISTANCE));
        // the shield lasts until the TNT has gone off
        assertTrue(p.getPotionEffect(RESISTANCE).getDuration() > w().getEntitiesByClass(TNTPrimed.class).iterator().next().getFuseTicks());
    }

    @Test
    void kirby() {
        Player p = join("p", false);
        give(p, "kirby");
        use(p, IRON_INGOT);
        // After 80 ticks exactly 40 blocks in the 15 by 7 by 15 box under the surface must be air.
        tick(80);
        int air = 0;
        for (int x = -7; x <= 7; x++) for (int y = 57; y < 64; y++) for (int z = -7; z <= 7; z++) if (at(x, y, z) == AIR) air++;
        assertEquals(40, air);
        assertEquals(0, count(EntityType.SMALL_FIREBALL));
        // Small fireballs must be absent at that point, and 40 must exist 40 ticks later.
        tick(40);
        assertEquals(40, count(EntityType.SMALL_FIREBALL));
        // Gold: jump on every JUMP cue
        use(p, GOLD_INGOT);
        long cues = 0;
        // Jumps on each tick that brings a new cue; 400 ticks must bring 7 cues and a reward of
        // Speed III and Strength II.
        for (int i = 0; i < 400; i++) {
            tick(1);
            long now = received(p).stream().filter(l -> l.startsWith("title: JUMP")).count();
            if (now > cues) call(new PlayerJumpEvent(p));
            cues = now;
        }
        assertEquals(7, cues);
        assertEquals(2, amp(p, SPEED));
        assertEquals(1, amp(p, STRENGTH));
        // Away through the last cue: no game is left running on return
        run(server.getConsole(), "cqcooldown");
        use(p, GOLD_INGOT);
        tick(100);
        // The away period starts 100 ticks into the game and runs past the last cue; a jump
        // afterwards must draw no mistimed reply.
        away(p, 300);
        received(p).clear();
        call(new PlayerJumpEvent(p));
        assertFalse(wasSent(p, "오타이밍"));
    }
}
