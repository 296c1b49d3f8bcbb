/*
 * Gives every online player one of two fixed kits and sets their experience level, for operators
 * only. onCommand checks permission and the single argument, then loops over the online players
 * calling giveItems1 or giveItems2, each of which fills the inventory and then calls
 * setExactLevel.
 */
package com.mitaNia.ability.commands;

import com.mitaNia.ability.MitaNiaAbility;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CQItemsCommand implements CommandExecutor, TabCompleter {

    private final MitaNiaAbility plugin;

    public CQItemsCommand(MitaNiaAbility plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-operators are turned away before any argument is read; returning true here and below
        // keeps Bukkit from also printing the command's usage text.
        if (!sender.isOp()) {
            sender.sendMessage(Component.text("권한이 없습니다.", NamedTextColor.RED));
            return true;
        }

        if (args.length != 1) {
            sender.sendMessage(Component.text("사용법: /cqitems <1|2>", NamedTextColor.YELLOW));
            return true;
        }

        switch (args[0]) {
            case "1":
                // Only players online right now receive the kit; with nobody online the loop does
                // nothing and the success message is still sent.
                for (Player p : Bukkit.getOnlinePlayers()) {
                    giveItems1(p);
                }
                sender.sendMessage(Component.text("모든 플레이어에게 아이템 세트 1을 지급했습니다.", NamedTextColor.GREEN));
                return true;
            case "2":
                for (Player p : Bukkit.getOnlinePlayers()) {
                    giveItems2(p);
                }
                sender.sendMessage(Component.text("모든 플레이어에게 아이템 세트 2를 지급했습니다.", NamedTextColor.GREEN));
                return true;
            default:
                sender.sendMessage(Component.text("1 또는 2를 입력해주세요.", NamedTextColor.RED));
                return true;
        }
    }

    private void giveItems1(Player player) {
        // addItem fills matching stacks and free slots and returns what did not fit; that result
        // is not read, so a full inventory gets only the part that fits.
        player.getInventory().addItem(
                new ItemStack(Material.IRON_INGOT, 64),
                new ItemStack(Material.GOLD_INGOT, 64),
                new ItemStack(Material.LAPIS_LAZULI, 64),
                new ItemStack(Material.BOOKSHELF, 64),
                new ItemStack(Material.ENCHANTING_TABLE, 1),
                new ItemStack(Material.COOKED_BEEF, 64)
        );
        setExactLevel(player, 70);
    }

    private void giveItems2(Player player) {
        player.getInventory().addItem(
                new ItemStack(Material.IRON_PICKAXE, 1),
                new ItemStack(Material.BOOKSHELF, 32),
                new ItemStack(Material.ENCHANTING_TABLE, 1),
                new ItemStack(Material.COOKED_BEEF, 32),
                new ItemStack(Material.IRON_INGOT, 16),
                new ItemStack(Material.GOLD_INGOT, 16),
                new ItemStack(Material.LAPIS_LAZULI, 32)
        );
        setExactLevel(player, 50);
    }

    /**
     * Clears the bar and sets the level, so the player ends at exactly the given level with an
     * empty bar: level 12 with a 60% bar becomes level 70 at 0% via giveItems1.
     */
    private void setExactLevel(Player player, int level) {
        player.setLevel(0);
        player.setExp(0f);
        player.setLevel(level);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // The empty list for later positions keeps any suggestions from appearing there.
        if (args.length == 1) {
            return List.of("1", "2");
        }
        return List.of();
    }
}
