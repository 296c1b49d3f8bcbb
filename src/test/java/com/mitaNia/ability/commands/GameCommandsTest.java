/*
 * Tests the game admin commands cqsetting, cqlist, cqitems, cqborder, cqcooldown and cqgroup,
 * checking effects, inventories, world border and team state, plus replies to missing permission
 * and bad arguments. Each test joins an operator and sometimes a plain player and issues commands
 * with run.
 */
package com.mitaNia.ability.commands;

import com.mitaNia.ability.PluginTest;
import com.mitaNia.ability.managers.TeamManager;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.WorldBorder;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Objects;

import static org.junit.jupiter.api.Assertions.*;

class GameCommandsTest extends PluginTest {

    /**
     * Sums stack amounts of one material over all non-null slots.
     */
    private static int count(Player p, Material m) {
        return Arrays.stream(p.getInventory().getContents()).filter(Objects::nonNull)
                .filter(i -> i.getType() == m).mapToInt(ItemStack::getAmount).sum();
    }

    @Test
    void settingSwitchesGameStateAndEffects() {
        Player op = join("Op", true), p = join("P", false);
        // A non-operator is refused, and 40 ticks later no resistance has been given.
        run(p, "cqsetting prepare true");
        tick(40);
        assertTrue(wasSent(p, "권한이 없습니다."));
        assertNull(p.getPotionEffect(PotionEffectType.RESISTANCE));

        run(op, "cqsetting prepare true");
        tick(40);
        // Prepare mode gives players Resistance V (amplifier 4) and night vision, and turning it
        // off removes night vision at once.
        assertEquals(4, p.getPotionEffect(PotionEffectType.RESISTANCE).getAmplifier());
        assertNotNull(op.getPotionEffect(PotionEffectType.NIGHT_VISION));
        run(op, "cqsetting prepare false");
        assertNull(p.getPotionEffect(PotionEffectType.NIGHT_VISION));

        run(op, "cqsetting game true");
        assertTrue(wasSent(p, "title: 지금부터 게임이 시작됩니다"));
        // The misspelt value is rejected without ending the game.
        run(op, "cqsetting game flase");
        assertTrue(wasSent(op, "true 또는 false를 입력해주세요."));
        assertFalse(wasSent(p, "title: 게임이 끝나거나 멈추었습니다"));
        run(op, "cqsetting game false");
        assertTrue(wasSent(p, "title: 게임이 끝나거나 멈추었습니다"));

        run(op, "cqsetting debuff true");
        tick(40);
        assertNotNull(p.getPotionEffect(PotionEffectType.WITHER));
        run(op, "cqsetting speed true");
        assertTrue(wasSent(op, "알 수 없는 설정입니다."));
    }

    @Test
    void listShowsAbilitiesAndDetails() {
        Player op = join("Op", true), p = join("P", false);
        give(op, "frog");
        p.setHealth(17.5);
        p.setFoodLevel(12);
        p.getInventory().addItem(new ItemStack(Material.COOKED_BEEF, 3));
        // Without an argument the list shows name and ability with rank, or the none marker, and
        // no health lines; with the argument it adds health, hunger and inventory.
        run(op, "cqlist");
        assertTrue(wasSent(op, "chat: Op: 개구리(Rank: B)"));
        assertTrue(wasSent(op, "chat: P: 없음"));
        assertFalse(wasSent(op, "체력"));
        run(op, "cqlist 2026");
        assertTrue(wasSent(op, "체력: 17.5/20.0"));
        assertTrue(wasSent(op, "배고픔: 12/20"));
        assertTrue(wasSent(op, "- COOKED_BEEF x3"));
    }

    @Test
    void itemSetsGiveItemsAndExactLevel() {
        Player op = join("Op", true), p = join("P", false);
        p.setLevel(5);
        p.setExp(0.5f);
        // Set 1 gives 64 iron and an enchanting table to every player and sets level to exactly 70
        // with exp 0, replacing level 5 and half a bar.
        run(op, "cqitems 1");
        for (Player x : new Player[]{op, p}) {
            assertEquals(64, count(x, Material.IRON_INGOT));
            assertEquals(1, count(x, Material.ENCHANTING_TABLE));
            assertEquals(70, x.getLevel());
        }
        assertEquals(0f, p.getExp());
        // Set 2 sets level 50 rather than adding to it, so an existing level is replaced.
        run(op, "cqitems 2");
        assertEquals(1, count(p, Material.IRON_PICKAXE));
        assertEquals(96, count(p, Material.BOOKSHELF));
        assertEquals(50, p.getLevel());
        run(op, "cqitems 3");
        assertTrue(wasSent(op, "1 또는 2를 입력해주세요."));
    }

    @Test
    void borderMovesNowAndShrinksLater() {
        Player op = join("Op", true), p = join("P", false);
        WorldBorder border = Bukkit.getWorlds().get(0).getWorldBorder();
        double start = border.getSize();
        // The centre moves at once; shrinking starts at tick 1200, is partway done 1200 ticks
        // later, and reaches 30 after another 1200.
        run(op, "cqborder 100 -50 30");
        assertEquals(100, border.getCenter().getX());
        assertEquals(-50, border.getCenter().getZ());
        tick(1199);
        assertFalse(wasSent(p, "월드보더가 줄어듭니다"));
        assertEquals(start, border.getSize());
        tick(1);
        assertTrue(wasSent(p, "title: 월드보더가 줄어듭니다 | (100, -50)"));
        tick(1200);
        assertTrue(border.getSize() < start && border.getSize() > 30);
        tick(1200);
        assertEquals(30, border.getSize(), 1e-6);
        run(op, "cqborder x 0 30");
        assertTrue(wasSent(op, "숫자를 올바르게 입력해주세요."));
    }

    @Test
    void cooldownResetLetsAbilityBeUsedAgain() {
        Player op = join("Op", true);
        give(op, "frog");
        // The reset lets the second iron run, so the frog's message is sent twice and no cooldown
        // reply appears.
        use(op, Material.IRON_INGOT);
        run(op, "cqcooldown");
        use(op, Material.IRON_INGOT);
        assertFalse(wasSent(op, "쿨타임 중"));
        assertEquals(2, received(op).stream().filter(l -> l.equals("chat: 돌진!")).count());
    }

    @Test
    void groupManagesTeams() {
        Player op = join("Op", true), p = join("P", false);
        TeamManager tm = plugin.getTeamManager();
        // A second make with the same name is refused.
        run(op, "cqgroup make red");
        run(op, "cqgroup make red");
        assertTrue(wasSent(op, "이미 존재하는 팀 이름입니다."));
        run(op, "cqgroup add blue P");
        assertTrue(wasSent(op, "존재하지 않는 팀입니다. 먼저 /cqgroup make blue"));
        run(op, "cqgroup add red Ghost");
        assertTrue(wasSent(op, "플레이어 'Ghost'을(를) 찾을 수 없습니다."));
        run(op, "cqgroup add red P");
        assertEquals("red", tm.getTeam(p.getUniqueId()));
        assertTrue(wasSent(p, "팀 'red'에 배정되었습니다."));

        // Adding P to blue moves P out of red, since a player belongs to one team at a time.
        run(op, "cqgroup make blue");
        run(op, "cqgroup add blue P");
        assertEquals("blue", tm.getTeam(p.getUniqueId()));
        assertFalse(tm.getTeamMembers("red").contains(p.getUniqueId()));
        run(op, "cqgroup remove red P");
        assertTrue(wasSent(op, "해당 플레이어가 그 팀에 없습니다."));
        run(op, "cqgroup remove blue P");
        assertNull(tm.getTeam(p.getUniqueId()));

        run(op, "cqgroup add red P");
        // Clear deletes the team and its members' membership, and a second clear reports the team
        // as missing.
        run(op, "cqgroup clear red");
        assertFalse(tm.teamExists("red"));
        assertNull(tm.getTeam(p.getUniqueId()));
        run(op, "cqgroup clear red");
        assertTrue(wasSent(op, "chat: 존재하지 않는 팀입니다."));
    }
}
