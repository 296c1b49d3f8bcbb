/*
 * Drives the plug-in's ability listeners by firing events on the stub server, then checks player
 * messages, cooldowns, potion effects and world changes. The first test covers item use: use with
 * no ability, clicks that must not trigger, cooldown notices, a sealed player, and diamond use
 * under the ultimate setting. The second test fires damage events between holders of different
 * abilities, checks both cancelled and normal hits, then checks a regeneration given later. The
 * third test launches and lands snowballs for an elf and a non-elf. The helpers click, count and
 * hit share the server and plugin set up by PluginTest.
 */
package com.mitaNia.ability.listeners;

import com.mitaNia.ability.PluginTest;
import com.mitaNia.ability.abilities.impl.ElfAbility;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import stubs.paper.StubEntity;

import static org.junit.jupiter.api.Assertions.*;

class AbilityUseListenerTest extends PluginTest {

    /**
     * Fires the interact event through the server's plugin manager, the same way a real click
     * would reach the listeners.
     */
    private void click(Player p, Action action, EquipmentSlot hand) {
        server.getPluginManager().callEvent(new PlayerInteractEvent(p, action, hand));
    }

    /**
     * Counts matching lines rather than checking whether any exists, so a test can tell one
     * activation from two.
     */
    private long count(Player p, String text) {
        return received(p).stream().filter(l -> l.contains(text)).count();
    }

    /**
     * Damage is a fixed 2 from a melee attack; the cancel flag is set before the event fires, so a
     * test can check that listeners skip cancelled hits.
     */
    private void hit(Player attacker, Player victim, boolean cancelled) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, victim, DamageCause.ENTITY_ATTACK, 2);
        event.setCancelled(cancelled);
        server.getPluginManager().callEvent(event);
    }

    @Test
    void itemUseFollowsCooldownsSealsAndTheDiamondSetting() {
        Player p = join("Vamp", true), sealed = join("Sealed", false);
        use(p, Material.IRON_INGOT); // no ability yet
        give(p, "vampire");
        // A stick is not an ability item, so it must stay in hand untouched.
        use(p, Material.STICK);
        assertEquals(Material.STICK, p.getInventory().getItemInMainHand().getType());
        p.getInventory().setItemInMainHand(new ItemStack(Material.IRON_INGOT));
        // A left click, and a right click with the off hand, must not trigger even while holding
        // the iron ingot, so no cooldown is set.
        click(p, Action.LEFT_CLICK_AIR, EquipmentSlot.HAND);
        click(p, Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND);
        assertTrue(StubEntity.of(p).cooldowns.isEmpty());

        // The first use records hits once; the second use and the right-click on a block both meet
        // the cooldown, which gives the counts 1 and 2.
        use(p, Material.IRON_INGOT);
        use(p, Material.IRON_INGOT);
        click(p, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND);
        assertEquals(1, count(p, "타격 횟수를 기록"));
        assertEquals(2, count(p, "철괴 능력이 쿨타임 중입니다."));
        // The second gold use meets the cooldown, so all 7 bats come from the first use alone.
        use(p, Material.GOLD_INGOT);
        use(p, Material.GOLD_INGOT);
        assertEquals(7, server.getWorld().getEntitiesByClass(Bat.class).size());
        assertTrue(wasSent(p, "금괴 능력이 쿨타임 중입니다."));

        give(sealed, "vampire");
        // While sealed, the iron ingot produces the seal notice and never the ability's own
        // message.
        plugin.getAbilityManager().sealPlayer(sealed.getUniqueId(), 10_000);
        use(sealed, Material.IRON_INGOT);
        assertTrue(wasSent(sealed, "봉인"));
        assertFalse(wasSent(sealed, "타격 횟수를 기록"));

        // With the ultimate setting on, a right-click spends one of three diamonds; once the
        // setting is off, the stack stays at 2.
        p.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND, 3));
        click(p, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND);
        assertEquals(2, p.getInventory().getItemInMainHand().getAmount());
        run(p, "cqsetting ultimate false");
        click(p, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND);
        assertEquals(2, p.getInventory().getItemInMainHand().getAmount());
    }

    @Test
    void hitsReachTheAbilityHooksUnlessCancelled() {
        Player v = join("Vamp", false), ice = join("Ice", false), hog = join("Hog", false),
                pl = join("Plun", false), a = join("A", false);
        give(v, "vampire");
        give(ice, "icemage");
        give(hog, "hedgehog");
        give(pl, "plunderer");
        // Each of the four holders uses its iron ingot before any hit; the hits below are checked
        // in that state.
        for (Player p : new Player[]{v, ice, hog, pl}) use(p, Material.IRON_INGOT);
        a.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_SWORD));

        // Cancelled hits in both directions must leave the target with no effects and its sword
        // still in hand.
        for (Player p : new Player[]{v, ice}) hit(p, a, true);
        for (Player p : new Player[]{hog, pl}) hit(a, p, true);
        assertTrue(a.getActivePotionEffects().isEmpty());
        assertEquals(Material.DIAMOND_SWORD, a.getInventory().getItemInMainHand().getType());

        // The two vampire hits are counted for later; the ice mage's hit leaves slowness at
        // amplifier 6 on the target.
        hit(v, a, false);
        hit(v, a, false);
        hit(ice, a, false);
        assertEquals(6, a.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        // Hitting the hedgehog poisons the attacker at amplifier 4.
        hit(a, hog, false);
        assertEquals(4, a.getPotionEffect(PotionEffectType.POISON).getAmplifier());
        // Hitting the plunderer empties the attacker's hand, and the sword ends up in the world as
        // a dropped item.
        hit(a, pl, false);
        assertEquals(Material.AIR, a.getInventory().getItemInMainHand().getType());
        assertEquals(Material.DIAMOND_SWORD, server.getWorld().getEntitiesByClass(Item.class).iterator().next().getItemStack().getType());
        // Being hit ends the ice mage's freeze: its next hit freezes nobody.
        hit(a, ice, false);
        hit(ice, v, false);
        assertNull(v.getPotionEffect(PotionEffectType.SLOWNESS));

        // Two seconds is 40 ticks; the lower bound of 20 leaves room for ticks that run after the
        // effect is applied.
        tick(160);
        PotionEffect regen = v.getPotionEffect(PotionEffectType.REGENERATION);
        assertTrue(regen.getDuration() > 20 && regen.getDuration() <= 40, "two counted hits give two seconds");
    }

    @Test
    void elfSnowballsLeaveLeavesWhereTheyLand() {
        Player elf = join("Elf", false), other = join("Other", false);
        give(elf, "elf");
        // The elf fires from x 5 and the other player from x 7; only the elf's landing spot turns
        // to oak leaves, and neither ball is still tracked in ElfAbility.elfSnowballs after it
        // lands.
        for (Player shooter : new Player[]{elf, other}) {
            Snowball ball = server.getWorld().spawn(new Location(server.getWorld(), shooter == elf ? 5 : 7, 70, 0), Snowball.class);
            ball.setShooter(shooter);
            server.getPluginManager().callEvent(new ProjectileLaunchEvent(ball));
            // The hit names no entity, so only the landing point at the ball's position matters.
            server.getPluginManager().callEvent(new ProjectileHitEvent(ball, null));
            assertFalse(ElfAbility.elfSnowballs.containsKey(ball.getUniqueId()));
        }
        assertEquals(Material.OAK_LEAVES, server.getWorld().getBlockAt(5, 70, 0).getType());
        assertEquals(Material.AIR, server.getWorld().getBlockAt(7, 70, 0).getType());
    }
}
