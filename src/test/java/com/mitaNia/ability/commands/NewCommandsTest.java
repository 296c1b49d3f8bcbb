/*
 * Tests cqgive, cqroll, cqtimer and cqtop: operator-only ability assignment, a roll that assigns
 * only when its animation ends, a boss-bar timer that lasts its minutes, and moving a player up to
 * the surface. abilityOf reads the current ability from the ability manager.
 */
package com.mitaNia.ability.commands;

import com.mitaNia.ability.PluginTest;
import com.mitaNia.ability.abilities.Ability;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import stubs.paper.StubEntity;

import static org.junit.jupiter.api.Assertions.*;

class NewCommandsTest extends PluginTest {

    private Ability abilityOf(Player p) {
        return plugin.getAbilityManager().getAbility(p.getUniqueId());
    }

    @Test
    void giveAssignsTheNamedAbilityOnlyForOperatorsAndKnownIds() {
        Player op = join("Op", true), p = join("Alex", false);
        // A non-operator's command changes nothing.
        run(p, "cqgive Alex ninja");
        assertNull(abilityOf(p));
        // The player name and ability id match regardless of case, and the player is sent every
        // description line.
        run(op, "cqgive alex NINJA");
        Ability ninja = plugin.getAbilityManager().getAbilityById("ninja");
        assertSame(ninja, abilityOf(p));
        for (String line : ninja.getDescription()) assertTrue(wasSent(p, line));
        // An unknown id is named in the reply, and the current ability is kept.
        run(op, "cqgive Alex nobody");
        assertTrue(wasSent(op, "'nobody'"));
        assertSame(ninja, abilityOf(p));
    }

    @Test
    void rollAssignsAnAbilityWhenTheAnimationEndsAndTellsTheSender() {
        Player op = join("Op", true), p = join("Bea", false);
        run(op, "cqroll Bea");
        // The ability must not be assigned after 98 ticks but must be assigned on tick 99.
        tick(98);
        assertNull(abilityOf(p));
        tick(1);
        Ability got = abilityOf(p);
        assertNotNull(got);
        assertTrue(wasSent(op, "Bea의 능력: " + got.getKoreanName() + "(Rank: " + got.getRank().name() + ")"));
    }

    @Test
    void timerShowsABossBarUntilItsMinutesHavePassed() {
        Player op = join("Op", true), p = join("Cy", false);
        // A non-integer minute count is refused, and no bar is shown.
        run(op, "cqtimer x Fight");
        assertTrue(wasSent(op, "분은 정수로"));
        assertTrue(StubEntity.of(p).bossBars.isEmpty());
        run(op, "cqtimer 2 Final fight");
        assertTrue(wasSent(p, "bossbar: Final fight(2분)"));
        // 2 minutes are 2 × 60 × 20 = 2400 ticks, so the bar remains at tick 2399 and is gone at
        // tick 2400.
        tick(2 * 60 * 20 - 1);
        assertEquals(1, StubEntity.of(p).bossBars.size());
        tick(1);
        assertTrue(StubEntity.of(p).bossBars.isEmpty());
    }

    @Test
    void topMovesAPlayerBelowTheSurfaceOntoTheHighestBlock() {
        Player p = join("Dee", false);
        // From y 10 the player must end at y 64, with x, z, yaw and pitch unchanged.
        p.teleport(new Location(server.getWorld(), 3.5, 10, -2.5, 90, 20));
        run(p, "cqtop");
        Location at = p.getLocation();
        assertEquals(64, at.getY());
        assertEquals(3.5, at.getX());
        assertEquals(-2.5, at.getZ());
        assertEquals(90, at.getYaw());
        assertEquals(20, at.getPitch());
        // The console is refused, since the command needs a player.
        run(server.getConsole(), "cqtop");
        assertTrue(server.getConsole().received.stream().anyMatch(l -> l.contains("플레이어만")));
    }
}
