/*
 * Checks how the plug-in handles player deaths and team damage on the stub server. Deaths are
 * fired as PlayerDeathEvents whose drop list holds a diamond sword. The tests then read the
 * operator's kill-log lines, the game manager's elimination state and the player's game mode after
 * set numbers of ticks. The phoenix test also checks that drops are held back and returned on
 * revival, including for a player who was away. The team test builds two groups by command before
 * firing hits.
 */
package com.mitaNia.ability.listeners;

import com.mitaNia.ability.PluginTest;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class GameListenerTest extends PluginTest {

    /**
     * Set by setUp, and killLogs reads this player's messages, so each test must call setUp first.
     */
    private Player op;

    /** An operator who turned the game (if asked) and elimination on. */
    private void setUp(boolean game) {
        op = join("Op", true);
        run(op, "cqsetting elimination true");
        if (game) run(op, "cqsetting game true");
    }

    /**
     * The list is mutable and is returned, so a test can see whether a listener emptied it; a null
     * message gives a death with no message component.
     */
    private List<ItemStack> die(Player p, String message) {
        List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Material.DIAMOND_SWORD)));
        server.getPluginManager().callEvent(new PlayerDeathEvent(p, drops, message == null ? null : Component.text(message)));
        return drops;
    }

    /**
     * Only lines sent to the operator are counted, so kill-log lines are expected to reach the
     * operator.
     */
    private long killLogs() {
        return received(op).stream().filter(l -> l.contains("[킬로그]")).count();
    }

    @Test
    void deathsAreLoggedAndEliminateOnlyWhileTheGameRuns() {
        setUp(false);
        Player p = join("Dan", false), q = join("Eve", false);
        // With the game off, a death logs nothing and eliminates nobody, and the player is still
        // in survival mode 10 ticks later.
        die(p, "Dan fell");
        tick(10);
        assertEquals(0, killLogs());
        assertFalse(plugin.getGameManager().isEliminated(p.getUniqueId()));
        assertEquals(GameMode.SURVIVAL, p.getGameMode());

        run(op, "cqsetting game true");
        // With the game on, the operator gets the death message and the player is eliminated at
        // once, but the switch to spectator waits exactly 10 ticks: survival after 9, spectator
        // after 10.
        die(p, "Dan was slain by Op");
        assertTrue(wasSent(op, "[킬로그] Dan was slain by Op"));
        assertTrue(plugin.getGameManager().isEliminated(p.getUniqueId()));
        tick(9);
        assertEquals(GameMode.SURVIVAL, p.getGameMode());
        tick(1);
        assertEquals(GameMode.SPECTATOR, p.getGameMode());
        // A death without a message eliminates without a log line.
        die(q, null);
        assertTrue(plugin.getGameManager().isEliminated(q.getUniqueId()));
        assertEquals(1, killLogs());
    }

    @Test
    void phoenixRevivesOnceWithItsInventory() {
        setUp(true);
        Player p = join("Phe", false);
        give(p, "phoenix");
        p.getInventory().setItem(0, new ItemStack(Material.DIAMOND_SWORD));
        // A phoenix death empties the drop list, so the sword from slot 0 does not fall to the
        // ground.
        List<ItemStack> drops = die(p, "Phe burned");
        assertTrue(drops.isEmpty());
        p.getInventory().setItem(0, null); // the server empties a dead player's inventory
        assertEquals(0, killLogs());
        assertFalse(plugin.getGameManager().isEliminated(p.getUniqueId()));
        // The revive comes at tick 200: at 199 the slot is still empty, and at 200 the player is
        // back in survival with the sword.
        tick(199);
        assertNull(p.getInventory().getItem(0));
        tick(1);
        assertEquals(GameMode.SURVIVAL, p.getGameMode());
        assertEquals(Material.DIAMOND_SWORD, p.getInventory().getItem(0).getType());
        assertTrue(wasSent(p, "부활"));
        // The revive is spent: the next death eliminates.
        die(p, "Phe burned again");
        assertTrue(plugin.getGameManager().isEliminated(p.getUniqueId()));
        // Away through the revive: revived with the items once back online
        Player q = join("Nix", false);
        give(q, "phoenix");
        q.getInventory().setItem(0, new ItemStack(Material.DIAMOND_SWORD));
        die(q, "Nix burned");
        q.getInventory().setItem(0, null);
        // After 220 ticks away, longer than the 200 the revive took above, plus 20 more ticks,
        // slot 0 holds the sword again.
        away(q, 220);
        tick(20);
        assertEquals(Material.DIAMOND_SWORD, q.getInventory().getItem(0).getType());
    }

    @Test
    void teammatesCannotHurtEachOtherNorTriggerHitHooks() {
        setUp(false);
        Player a = join("A", false), b = join("B", false), c = join("C", false);
        // Red holds A and B and blue holds C; each group is made before players are added to it.
        for (String line : List.of("make red", "add red A", "add red B", "make blue", "add blue C")) run(op, "cqgroup " + line);
        give(b, "hedgehog");
        use(b, Material.IRON_INGOT);
        // Both hits land on the hedgehog B: the hit from teammate A is cancelled and A gets no
        // poison, while the hit from C on the other team passes and poisons C.
        EntityDamageByEntityEvent teamHit = new EntityDamageByEntityEvent(a, b, DamageCause.ENTITY_ATTACK, 2);
        EntityDamageByEntityEvent enemyHit = new EntityDamageByEntityEvent(c, b, DamageCause.ENTITY_ATTACK, 2);
        server.getPluginManager().callEvent(teamHit);
        server.getPluginManager().callEvent(enemyHit);
        assertTrue(teamHit.isCancelled());
        assertNull(a.getPotionEffect(PotionEffectType.POISON));
        assertFalse(enemyHit.isCancelled());
        assertNotNull(c.getPotionEffect(PotionEffectType.POISON));
    }
}
