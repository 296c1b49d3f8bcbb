/*
 * Checks fifteen abilities, one test each, on the stub server. A player named hero, standing at x
 * 0.5, z 0.5 and facing +z, gets an ability through the give command and right-clicks iron or
 * gold. The test then advances ticks and inspects blocks, entities, potion effects, attributes and
 * positions. Bystanders are joined under distinct names and placed on the ground at a chosen x and
 * z, and hits are raised as plain 2-damage melee events. Many checks sit one tick before and one
 * tick at a timed step, so the exact tick counts are part of what is tested.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.PluginTest;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** One test per ability: iron and gold used by right-click, checked on the world and the players. */
class FirstFifteenAbilitiesTest extends PluginTest {
    /**
     * A counter that gives each bystander a distinct name, other0, other1 and so on, since players
     * are joined by name.
     */
    private int others;

    private Player hero(String id) {
        Player p = join("hero", false);
        give(p, id);
        return p;
    }

    /** Another player standing on the ground at x, z. */
    private Player other(double x, double z) {
        Player o = join("other" + others++, false);
        // Y 64 stands on the ground, whose top block the tests treat as y 63.
        o.teleport(new Location(server.getWorld(), x, 64, z));
        return o;
    }

    private void look(Player p, float pitch) {
        // The location is a copy with only the pitch changed, so teleporting keeps position and
        // yaw; a pitch of 90 looks straight down.
        Location l = p.getLocation();
        l.setPitch(pitch);
        p.teleport(l);
    }

    private <T extends Entity> List<T> all(Class<T> type) {
        // The copy is a snapshot, so later ticks do not change a list already taken.
        return List.copyOf(server.getWorld().getEntitiesByClass(type));
    }

    private Material at(int x, int y, int z) {
        return server.getWorld().getBlockAt(x, y, z).getType();
    }

    private PotionEffect effect(LivingEntity e, PotionEffectType type) {
        return e.getPotionEffect(type);
    }

    private void hit(Player attacker, Player victim) {
        // The 2-damage melee event goes straight to the plug-in's listeners rather than through
        // real combat.
        server.getPluginManager().callEvent(new EntityDamageByEntityEvent(attacker, victim, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 2));
    }

    @Test
    void ninjaTeleportsToTheLookedAtGroundAndHidesWithItsArmourValue() {
        Player p = hero("ninja");
        look(p, 60);
        use(p, Material.IRON_INGOT);
        // One tick short of 60 the hero is still at the start; the move happens on tick 60.
        tick(59);
        assertEquals(0.5, p.getLocation().getZ());
        tick(1);
        // the centre of the block looked at, (0, 63, 1)
        assertEquals(List.of(0.5, 64.0, 1.5), List.of(p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ()));

        // Armour contents run boots, leggings, chestplate, helmet, so index 3 is the helmet.
        p.getInventory().setArmorContents(new ItemStack[]{null, null, null, new ItemStack(Material.IRON_HELMET)});
        use(p, Material.GOLD_INGOT);
        assertNotNull(effect(p, PotionEffectType.INVISIBILITY));
        assertNull(p.getInventory().getArmorContents()[3]);
        // While hidden the helmet is off, but its 2 armour points are kept through the armour
        // attribute.
        assertEquals(2, p.getAttribute(Attribute.GENERIC_ARMOR).getValue());
        tick(300);
        assertNull(effect(p, PotionEffectType.INVISIBILITY));
        assertEquals(Material.IRON_HELMET, p.getInventory().getArmorContents()[3].getType());
        assertEquals(0, p.getAttribute(Attribute.GENERIC_ARMOR).getValue());
        // Away through the end of stealth: the helmet comes back, the bonus goes, once back online
        run(server.getConsole(), "cqcooldown");
        use(p, Material.GOLD_INGOT);
        // The 320 ticks away outlast the 300-tick stealth, so its end falls while the player is
        // offline; the checks wait 20 ticks after the return.
        away(p, 320);
        tick(20);
        assertEquals(Material.IRON_HELMET, p.getInventory().getArmorContents()[3].getType());
        assertEquals(0, p.getAttribute(Attribute.GENERIC_ARMOR).getValue());
    }

    @Test
    void zeusStrikesThirtyBoltsAroundItselfThenALineAhead() {
        Player p = hero("zeus");
        use(p, Material.IRON_INGOT);
        // Amplifier 4 is Resistance V.
        assertEquals(4, effect(p, PotionEffectType.RESISTANCE).getAmplifier());
        tick(30);
        List<LightningStrike> around = all(LightningStrike.class);
        assertEquals(30, around.size());
        // All 30 bolts fall within 3 blocks of the hero's start at x 0.5, z 0.5.
        assertTrue(around.stream().allMatch(l -> Math.hypot(l.getLocation().getX() - 0.5, l.getLocation().getZ() - 0.5) <= 3));

        use(p, Material.GOLD_INGOT);
        tick(20);
        List<LightningStrike> bolts = all(LightningStrike.class);
        // The count of 50 includes the 30 earlier bolts; the gold line reaches block z 20 at
        // ground level.
        assertEquals(50, bolts.size());
        assertTrue(bolts.stream().anyMatch(l -> l.getLocation().getBlockZ() == 20 && l.getLocation().getY() == 64));
    }

    @Test
    void fisherLaysWaterOnTheGroundBelowAndDropsRodMaterials() {
        Player p = hero("fisher");
        // Starting 16 blocks up shows that the water goes onto the ground below, not at the hero's
        // feet.
        p.teleport(new Location(server.getWorld(), 0.5, 80, 0.5));
        use(p, Material.IRON_INGOT);
        assertEquals(Material.WATER, at(0, 64, 0));
        tick(210);
        // By tick 210 the water is gone again.
        assertEquals(Material.AIR, at(0, 64, 0));

        use(p, Material.GOLD_INGOT);
        List<String> drops = all(Item.class).stream().map(i -> i.getItemStack().getType() + "x" + i.getItemStack().getAmount()).toList();
        assertEquals(List.of("STICKx3", "STRINGx2"), drops);
    }

    @Test
    void onePunchManGrowsStrongerAndPunchesThroughStone() {
        Player p = hero("onepunchman");
        use(p, Material.IRON_INGOT);
        // Strength rises one level every 60 ticks: I, then II, then III.
        assertEquals(0, effect(p, PotionEffectType.STRENGTH).getAmplifier());
        tick(60);
        assertEquals(1, effect(p, PotionEffectType.STRENGTH).getAmplifier());
        tick(60);
        assertEquals(2, effect(p, PotionEffectType.STRENGTH).getAmplifier());

        look(p, 90);
        use(p, Material.GOLD_INGOT);
        // Looking straight down, the punch clears the hero's column and the diagonal neighbour at
        // (1, -1), bottoming out at y 39 and leaving the stone at y 38.
        assertEquals(Material.AIR, at(0, 63, 0));
        assertEquals(Material.AIR, at(1, 50, -1));
        assertEquals(Material.AIR, at(0, 39, 0));
        assertEquals(Material.STONE, at(0, 38, 0));
        assertFalse(all(Item.class).isEmpty());
    }

    @Test
    void frogDashesAndLiftsTheTargetThenPullsItOverItself() {
        Player p = hero("frog");
        use(p, Material.IRON_INGOT);
        // The dash goes along +z, the way the hero faces, at 3.2.
        assertEquals(3.2, p.getVelocity().getZ(), 1e-9);

        Player t = other(0.5, 20.5);
        use(p, Material.GOLD_INGOT);
        assertNotNull(effect(t, PotionEffectType.LEVITATION));
        tick(80);
        // After 80 ticks the target sits 3 blocks above the hero's start.
        assertEquals(new Location(server.getWorld(), 0.5, 67, 0.5), t.getLocation());
    }

    @Test
    void vampireRegeneratesPerHitAndLeavesBatsAndPoison() {
        Player p = hero("vampire");
        Player near = other(1.5, 0.5);
        use(p, Material.IRON_INGOT);
        hit(p, near);
        hit(p, near);
        hit(p, near);
        tick(160);
        // The delta of 1 accepts 59 to 61 ticks of regeneration left.
        assertEquals(60, effect(p, PotionEffectType.REGENERATION).getDuration(), 1);

        use(p, Material.GOLD_INGOT);
        assertEquals(7, server.getWorld().getEntities().stream().filter(e -> e.getType() == EntityType.BAT).count());
        tick(599);
        assertNull(effect(near, PotionEffectType.POISON));
        tick(1);
        // Poison is still absent at tick 599 and arrives at tick 600 as Poison III.
        assertEquals(2, effect(near, PotionEffectType.POISON).getAmplifier());
    }

    @Test
    void lavaChickenSetsTheTargetOnFireAndHatchesLavaLayingChickens() {
        Player p = hero("lavachicken");
        // Fire resistance is present straight after the give, before any item use.
        assertNotNull(effect(p, PotionEffectType.FIRE_RESISTANCE));
        Player t = other(0.5, 10.5);
        use(p, Material.IRON_INGOT);
        assertEquals(140, t.getFireTicks());

        use(p, Material.GOLD_INGOT);
        tick(1);
        List<Chicken> chickens = all(Chicken.class);
        assertEquals(5, chickens.size());
        // One tick after gold, five chickens each stand in a lava block; 300 ticks later all of
        // them are gone.
        assertTrue(chickens.stream().allMatch(c -> c.getLocation().getBlock().getType() == Material.LAVA));
        tick(300);
        assertTrue(all(Chicken.class).isEmpty());
    }

    @Test
    void loverBindsAnAdjacentPlayerOnlyInAGameAndPullsWhenAllAreLovers() {
        Player p = hero("lover");
        Player t = other(0.5, 1.3);
        use(p, Material.IRON_INGOT);
        // The target is only 0.8 blocks away, yet without a running game the bond fails and
        // maximum health stays at 20.
        assertEquals(20, p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());

        run(server.getConsole(), "cqsetting game true");
        use(p, Material.IRON_INGOT);
        // With the game setting on, the same use raises maximum health to 25.
        assertEquals(25, p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());

        t.teleport(new Location(server.getWorld(), 0.5, 64, 15.5));
        use(p, Material.GOLD_INGOT);
        // From 15 blocks away the bound lover is pulled to 3 blocks above the hero and given
        // levitation.
        assertEquals(new Location(server.getWorld(), 0.5, 67, 0.5), t.getLocation());
        assertNotNull(effect(t, PotionEffectType.LEVITATION));
        assertNotNull(effect(p, PotionEffectType.STRENGTH));
    }

    @Test
    void elfShootsWeaknessArrowsAndSnowballsThatLeaveLeaves() {
        Player p = hero("elf");
        use(p, Material.IRON_INGOT);
        tick(18);
        List<Arrow> arrows = all(Arrow.class);
        assertEquals(10, arrows.size());
        // All 10 arrows are out by tick 18, each carrying weakness as its first custom effect.
        assertEquals(PotionEffectType.WEAKNESS, arrows.get(0).getCustomEffects().get(0).getType());

        use(p, Material.GOLD_INGOT);
        tick(55);
        assertEquals(4, all(Snowball.class).size());
        tick(1);
        List<Snowball> balls = all(Snowball.class);
        // Four snowballs exist by tick 55, and the fifth appears on tick 56.
        assertEquals(5, balls.size());
        Snowball ball = balls.get(0);
        // The hit is raised by hand with no entity hit, which is the path that places leaves.
        server.getPluginManager().callEvent(new ProjectileHitEvent(ball, null));
        assertEquals(Material.OAK_LEAVES, ball.getLocation().getBlock().getType());
    }

    @Test
    void bombMinerSpawnsTntOnSneakAndTurnsItsPathIntoTnt() {
        Player p = hero("bombminer");
        PlayerToggleSneakEvent sneak = new PlayerToggleSneakEvent(p, true);
        server.getPluginManager().callEvent(sneak);
        // Sneaking before the iron use spawns nothing.
        assertTrue(all(TNTPrimed.class).isEmpty());
        use(p, Material.IRON_INGOT);
        server.getPluginManager().callEvent(sneak);
        List<TNTPrimed> tnt = all(TNTPrimed.class);
        assertEquals(1, tnt.size());
        // The TNT is lit with a 60-tick fuse.
        assertEquals(60, tnt.get(0).getFuseTicks());
        tick(140);
        server.getPluginManager().callEvent(sneak);
        // 140 ticks later another sneak leaves the count at one.
        assertEquals(1, all(TNTPrimed.class).size());

        use(p, Material.GOLD_INGOT);
        tick(1);
        // A tick after gold, the path beside the hero's feet is turned to TNT, and this still
        // happens after the hero moves to x 10.5.
        assertEquals(Material.TNT, at(-1, 63, 1));
        p.teleport(new Location(server.getWorld(), 10.5, 64, 0.5));
        tick(2);
        assertEquals(Material.TNT, at(11, 63, -1));
        tick(140);
        p.teleport(new Location(server.getWorld(), 30.5, 64, 0.5));
        tick(4);
        // 140 ticks on, the path has stopped, and the ground at x 30 stays stone.
        assertEquals(Material.STONE, at(30, 63, 0));
    }

    @Test
    void hungryManTradesFoodForReserveAndSpendsItOnAMenuBuff() {
        Player p = hero("hungryman");
        use(p, Material.IRON_INGOT);
        assertEquals(14, p.getFoodLevel());

        use(p, Material.GOLD_INGOT);
        InventoryClickEvent click = new InventoryClickEvent(p.getOpenInventory(), 2);
        server.getPluginManager().callEvent(click);
        // Clicking raw slot 2 is cancelled, closes the menu and buys Strength II for 24 ticks.
        assertTrue(click.isCancelled());
        assertNull(p.getOpenInventory());
        PotionEffect strength = effect(p, PotionEffectType.STRENGTH);
        assertEquals(1, strength.getAmplifier());
        assertEquals(24, strength.getDuration());
    }

    @Test
    void hedgehogPoisonsAttackersWhileThornyAndFiresNinetyArrows() {
        Player p = hero("hedgehog");
        Player attacker = other(1.5, 0.5);
        hit(attacker, p);
        // Before the iron use the hedgehog is not thorny, so a hit leaves the attacker unpoisoned;
        // after it, a hit gives the attacker Poison V.
        assertNull(effect(attacker, PotionEffectType.POISON));
        use(p, Material.IRON_INGOT);
        hit(attacker, p);
        assertEquals(4, effect(attacker, PotionEffectType.POISON).getAmplifier());

        use(p, Material.GOLD_INGOT);
        assertEquals(90, all(Arrow.class).size());
    }

    @Test
    void sealMasterSealsNearbyAbilitiesAndHoldsTheTargetUpHigh() {
        Player p = hero("sealmaster");
        Player near = other(3.5, 0.5);
        give(near, "zeus");
        use(p, Material.IRON_INGOT);
        use(near, Material.IRON_INGOT);
        // The bystander 3 blocks away is sealed: its zeus iron use is refused, and no bolts appear
        // 30 ticks later.
        assertTrue(wasSent(near, "능력이 봉인되어"));
        tick(30);
        assertTrue(all(LightningStrike.class).isEmpty());

        Player t = other(0.5, 8.5);
        use(p, Material.GOLD_INGOT);
        assertNotNull(effect(t, PotionEffectType.WITHER));
        tick(1);
        // One tick after gold the target is 10 blocks up, at y 74.
        assertEquals(74, t.getLocation().getY());
        t.teleport(new Location(server.getWorld(), 5, 64, 5));
        tick(1);
        // A teleport away is undone on the next tick, putting the target back where it was held.
        assertEquals(new Location(server.getWorld(), 0.5, 74, 8.5), t.getLocation());
    }

    @Test
    void sandHellHeapsSandOverTheTargetAndHoldsNearbyPlayers() {
        Player p = hero("sandhell");
        Player t = other(0.5, 10.5);
        use(p, Material.IRON_INGOT);
        assertEquals(Material.SAND, at(0, 74, 10));
        assertEquals(Material.SAND, at(0, 68, 10));
        // Sand fills the target's column from y 68 to y 74, with y 67 still air.
        assertEquals(Material.AIR, at(0, 67, 10));

        t.teleport(new Location(server.getWorld(), 2.5, 64, 0.5));
        use(p, Material.GOLD_INGOT);
        t.teleport(new Location(server.getWorld(), 40.5, 64, 0.5));
        tick(40);
        // The held player, 2 blocks from the hero when gold is used, is back at that spot 40 ticks
        // after being moved 40 blocks out.
        assertEquals(new Location(server.getWorld(), 2.5, 64, 0.5), t.getLocation());
    }

    @Test
    void phoenixSetsNearbyLivingThingsOnFireAndFiresSixFireballs() {
        Player p = hero("phoenix");
        Player near = other(5.5, 0.5);
        Player far = other(20.5, 0.5);
        use(p, Material.GOLD_INGOT);
        assertEquals(100, near.getFireTicks());
        assertEquals(0, far.getFireTicks());
        // Only the bystander 5 blocks away burns, for 100 ticks; the one 20 blocks away and the
        // hero do not.
        assertEquals(0, p.getFireTicks());

        use(p, Material.IRON_INGOT);
        tick(10);
        List<Fireball> balls = all(Fireball.class);
        assertEquals(6, balls.size());
        // Within 10 ticks six incendiary fireballs exist, each shot by the hero.
        assertTrue(balls.stream().allMatch(f -> f.isIncendiary() && f.getShooter() == p));
    }
}
