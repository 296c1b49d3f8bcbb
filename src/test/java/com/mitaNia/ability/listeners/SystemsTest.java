/*
 * Exercises systems outside the ability items: smelting when ore is broken, passives run by the
 * tick timer and by events, the cooldown action bar and a timer boss bar. Events go through call,
 * which returns the same event, so a test can read its cancel flag or damage after the listeners
 * have run. mine and step set up block breaks and player movement. What players were sent, and
 * what the server did, is read back through received and StubEntity.
 */
package com.mitaNia.ability.listeners;

import com.mitaNia.ability.PluginTest;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import stubs.paper.StubEntity;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SystemsTest extends PluginTest {

    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** Breaks an IRON_ORE block at (x, 60, 0) and returns the types of the items dropped there. */
    private List<Material> mine(Player p, int x) {
        Block b = p.getWorld().getBlockAt(x, 60, 0);
        b.setType(Material.IRON_ORE);
        server.breakBlock(p, b);
        assertEquals(Material.AIR, b.getType());
        // Only items at this block x are kept, so drops from earlier calls at other x values don't
        // mix in; each call therefore needs a fresh x.
        return p.getWorld().getEntitiesByClass(Item.class).stream().filter(i -> i.getLocation().getBlockX() == x)
                .map(i -> i.getItemStack().getType()).toList();
    }

    @Test
    void smeltListenerSmeltsIronUnlessOffOrSilkTouch() {
        Player p = join("P", true);
        // With no setting changed, iron ore drops an iron ingot; with smelt off it drops raw iron.
        assertEquals(List.of(Material.IRON_INGOT), mine(p, 1));
        run(p, "cqsetting smelt false");
        assertEquals(List.of(Material.RAW_IRON), mine(p, 2));
        run(p, "cqsetting smelt true");
        ItemStack tool = new ItemStack(Material.DIAMOND_PICKAXE);
        ItemMeta meta = tool.getItemMeta();
        // Silk touch blocks smelting even with the setting on, so the ore drops raw iron again.
        meta.addEnchant(Enchantment.SILK_TOUCH, 1, true);
        tool.setItemMeta(meta);
        p.getInventory().setItemInMainHand(tool);
        assertEquals(List.of(Material.RAW_IRON), mine(p, 3));
        meta.removeEnchant(Enchantment.SILK_TOUCH);
        meta.addEnchant(Enchantment.FORTUNE, 3, true);
        tool.setItemMeta(meta);
        p.getInventory().setItemInMainHand(tool);
        // Fortune III yields at most 4 per ore; rolled twice, some of 50 ores yield more.
        for (int x = 4; x < 54; x++) assertEquals(List.of(Material.IRON_INGOT), mine(p, x));
        assertTrue(p.getWorld().getEntitiesByClass(Item.class).stream().allMatch(i -> i.getItemStack().getAmount() <= 4));
    }

    /** Moves the player to (x, 64, z) as the client would: new position, then PlayerMoveEvent. */
    private void step(Player p, double x, double z) {
        // The old location is read before the teleport, so the event carries both the old and the
        // new position.
        Location from = p.getLocation();
        p.teleport(new Location(p.getWorld(), x, 64, z));
        call(new PlayerMoveEvent(p, from, p.getLocation()));
    }

    @Test
    void passivesRunOnTimerAndEvents() {
        Player frog = join("Frog", false), chef = join("Chef", false), fisher = join("Fisher", false);
        Player ant = join("Ant", false), glass = join("Glass", false);
        give(frog, "frog");
        give(chef, "chef");
        give(fisher, "fisher");
        give(ant, "antman");
        give(glass, "glassartisan");
        // Before any tick the frog has no jump boost, so passives wait for the timer.
        assertNull(frog.getPotionEffect(PotionEffectType.JUMP_BOOST));
        ItemStack boots = new ItemStack(Material.DIAMOND_BOOTS);
        ItemMeta meta = boots.getItemMeta();
        meta.addEnchant(Enchantment.FEATHER_FALLING, 4, false);
        boots.setItemMeta(meta);
        // After 20 ticks the frog has jump boost at amplifier 4, and the feather falling boots in
        // slot 9 keep their level 4.
        frog.getInventory().setItem(9, boots);
        tick(20);
        assertEquals(4, frog.getPotionEffect(PotionEffectType.JUMP_BOOST).getAmplifier());
        assertEquals(4, frog.getInventory().getItem(9).getEnchantmentLevel(Enchantment.FEATHER_FALLING));
        assertNotNull(chef.getPotionEffect(PotionEffectType.SATURATION));
        // Fall damage of 10 drops to 1.0 for the frog, while the chef, who lacks that passive,
        // takes the full 10.
        assertEquals(1.0, call(new EntityDamageEvent(frog, EntityDamageEvent.DamageCause.FALL, 10)).getDamage(), 1e-9);
        assertEquals(10.0, call(new EntityDamageEvent(chef, EntityDamageEvent.DamageCause.FALL, 10)).getDamage());

        // Catching the chef on the fisher's hook cancels the fish event, sends the chef up at Y
        // velocity 1.5 and removes the hook.
        FishHook hook = (FishHook) fisher.getWorld().spawnEntity(fisher.getLocation(), EntityType.FISHING_BOBBER);
        assertTrue(call(new PlayerFishEvent(fisher, chef, hook, PlayerFishEvent.State.CAUGHT_ENTITY)).isCancelled());
        assertEquals(1.5, chef.getVelocity().getY());
        assertFalse(hook.isValid());

        // A spider may not target the antman holder but may still target another player.
        Entity spider = ant.getWorld().spawnEntity(ant.getLocation(), EntityType.SPIDER);
        assertTrue(call(new EntityTargetLivingEntityEvent(spider, ant)).isCancelled());
        assertFalse(call(new EntityTargetLivingEntityEvent(spider, chef)).isCancelled());

        // After the gold ingot and a step to block (5, 0), stained glass of some colour appears
        // under the player at y 63 within 2 ticks. When the chef steps on it, it becomes a soul
        // campfire on the second tick, not the first.
        use(glass, Material.GOLD_INGOT);
        step(glass, 5.5, 0.5);
        Block trap = glass.getWorld().getBlockAt(5, 63, 0);
        tick(2);
        assertTrue(trap.getType().name().endsWith("STAINED_GLASS"));
        step(chef, 5.5, 0.5);
        tick(1);
        assertNotEquals(Material.SOUL_CAMPFIRE, trap.getType());
        tick(1);
        assertEquals(Material.SOUL_CAMPFIRE, trap.getType());
    }

    private String lastBar(Player p) {
        // Reducing to the second element keeps the latest action-bar line, and a player never sent
        // one gets null.
        return received(p).stream().filter(l -> l.startsWith("actionbar: ")).reduce((a, b) -> b).orElse(null);
    }

    @Test
    void actionBarShowsCooldowns() {
        Player p = join("P", false), none = join("None", false);
        give(p, "frog");
        tick(4);
        // Every 4 ticks an ability holder sees all three slots as available, while a player with
        // no ability gets no bar.
        assertEquals("actionbar: [철괴: 사용 가능 | 금괴: 사용 가능 | 궁극기: 사용 가능]", lastBar(p));
        assertNull(lastBar(none));
        use(p, Material.IRON_INGOT);
        tick(4);
        // Once used, the iron slot shows whole seconds left; the pattern accepts any number.
        assertTrue(lastBar(p).matches("actionbar: \\[철괴: \\d+초 \\| 금괴: 사용 가능 \\| 궁극기: 사용 가능]"), lastBar(p));
    }

    @Test
    void timerBossBarShownToJoiners() {
        Player op = join("Op", true);
        // A 1-minute timer: after 20 ticks (one second) a late joiner gets the same boss bars as
        // the operator, showing 00:59. After 1180 more, 1200 ticks or 60 seconds in total, the bar
        // is gone.
        run(op, "cqtimer 1 휴식");
        tick(20);
        Player late = join("Late", false);
        assertEquals(StubEntity.of(op).bossBars, StubEntity.of(late).bossBars);
        assertEquals(List.of("bossbar: 휴식(1분) - 00:59"), received(late));
        tick(1180);
        assertTrue(StubEntity.of(late).bossBars.isEmpty());
    }
}
