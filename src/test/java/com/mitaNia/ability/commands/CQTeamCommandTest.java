/*
 * Tests the cqteam menu: refusal outside a team, the compass at slot 11, a delayed teleport that
 * movement cancels, and the item transfer window, including items dropped when the sender leaves.
 * team() makes team red with A as operator and B standing away from spawn. click fires an
 * InventoryClickEvent at a raw slot of the player's open view.
 */
package com.mitaNia.ability.commands;

import com.mitaNia.ability.PluginTest;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import static org.junit.jupiter.api.Assertions.*;

class CQTeamCommandTest extends PluginTest {

    /** Two players in one team; the teammate stands away from spawn. */
    private Player[] team() {
        // Only A joins as operator and runs the cqgroup commands; B, standing at (20.5, 64, 20.5),
        // gives a teleport target distinct from A.
        Player a = join("A", true), b = join("B", false);
        run(a, "cqgroup make red");
        run(a, "cqgroup add red A");
        run(a, "cqgroup add red B");
        b.teleport(new Location(a.getWorld(), 20.5, 64, 20.5));
        return new Player[]{a, b};
    }

    private void click(Player p, int rawSlot) {
        server.getPluginManager().callEvent(new InventoryClickEvent(p.getOpenInventory(), rawSlot));
    }

    private String title(Player p) {
        return PlainTextComponentSerializer.plainText().serialize(p.getOpenInventory().title());
    }

    @Test
    void refusesOutsideTeamAndOpensMenu() {
        Player loner = join("Loner", false);
        run(loner, "cqteam");
        assertTrue(wasSent(loner, "팀에 속해 있지 않습니다."));
        assertNull(loner.getOpenInventory());
        Player a = team()[0];
        run(a, "cqteam");
        assertEquals("[팀] 메뉴", title(a));
        assertEquals(Material.COMPASS, a.getOpenInventory().getTopInventory().getItem(11).getType());
    }

    @Test
    void teleportsToTeammateUnlessMoved() {
        Player[] t = team();
        Player a = t[0];
        Location start = a.getLocation();
        run(a, "cqteam");
        // Slot 11 opens the teleport menu and slot 0 picks the first teammate.
        click(a, 11);
        assertEquals("[팀] 텔레포트", title(a));
        click(a, 0);
        // Moving 2 blocks on x during the wait cancels the teleport, and x staying at 2.5 shows no
        // teleport took place.
        a.teleport(start.clone().add(2, 0, 0));
        tick(100);
        assertTrue(wasSent(a, "이동하여 텔레포트가 취소되었습니다."));
        assertEquals(2.5, a.getLocation().getX());

        run(a, "cqteam");
        click(a, 11);
        click(a, 0);
        // The teleport must not fire on tick 99, but on tick 100 A must be at B's location.
        tick(99);
        assertEquals(2.5, a.getLocation().getX());
        tick(1);
        assertEquals(t[1].getLocation(), a.getLocation());
    }

    @Test
    void transferWindowSendsStagedItems() {
        Player[] t = team();
        Player a = t[0];
        a.getInventory().setItem(3, new ItemStack(Material.DIAMOND, 5));
        run(a, "cqteam");
        click(a, 15);
        click(a, 0);
        assertEquals("[팀] 아이템 전송 » B", title(a));
        // With a 54-slot top, raw slots 54 to 80 are main slots 9 to 35, so 54 + 27 + 3 reaches
        // hotbar slot 3 and stages its 5 diamonds.
        click(a, 54 + 27 + 3);
        assertNull(a.getInventory().getItem(3));
        assertEquals(Material.DIAMOND, a.getOpenInventory().getTopInventory().getItem(0).getType());
        // Slot 53, the last slot of the top, sends; one tick later the window is closed and B
        // holds the 5 diamonds in slot 0.
        click(a, 53);
        tick(1);
        assertNull(a.getOpenInventory());
        assertEquals(new ItemStack(Material.DIAMOND, 5), t[1].getInventory().getItem(0));
        assertTrue(Arrays.stream(a.getInventory().getContents()).allMatch(Objects::isNull));
    }

    @Test
    void stagedItemsDropWhereSenderLeft() {
        Player a = team()[0];
        a.getInventory().setItem(3, new ItemStack(Material.DIAMOND, 5));
        run(a, "cqteam");
        click(a, 15);
        click(a, 0);
        click(a, 54 + 27 + 3);
        // The sender leaves with the diamonds staged, and they must drop as a single item entity.
        server.removePlayer(a);
        tick(1);
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 5)),
                a.getWorld().getEntitiesByClass(Item.class).stream().map(Item::getItemStack).toList());
    }
}
