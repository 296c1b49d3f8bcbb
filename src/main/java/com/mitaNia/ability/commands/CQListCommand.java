/*
 * Prints, for an operator, each online player's assigned ability and rank, and on request their
 * health, hunger and inventory. onCommand reads the whole UUID-to-ability map from the ability
 * manager once, then walks the online players and looks each one up in it, showing the no-ability
 * text for anyone absent from the map.
 */
package com.mitaNia.ability.commands;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CQListCommand implements CommandExecutor, TabCompleter {

    private final MitaNiaAbility plugin;

    public CQListCommand(MitaNiaAbility plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage(Component.text("권한이 없습니다.", NamedTextColor.RED));
            return true;
        }

        // "2026" as the first argument switches to the detailed per-player view
        boolean detailed = args.length > 0 && args[0].equals("2026");

        // Fetched once before the loop; players in the map who are offline are never listed, since
        // only online players are walked.
        Map<UUID, Ability> playerAbilities = plugin.getAbilityManager().getAllPlayerAbilities();

        sender.sendMessage(Component.text("=== 플레이어 능력 목록 ===", NamedTextColor.GOLD));

        for (Player player : Bukkit.getOnlinePlayers()) {
            Ability ability = playerAbilities.get(player.getUniqueId());
            // The rank prints as its enum constant name inside "(Rank: ...)" after the Korean
            // ability name.
            String abilityStr = ability != null ? ability.getKoreanName() + "(Rank: " + ability.getRank().name() + ")" : "없음";

            if (!detailed) {
                sender.sendMessage(Component.text(player.getName() + ": " + abilityStr, NamedTextColor.YELLOW));
            } else {
                sender.sendMessage(Component.text("--- " + player.getName() + " ---", NamedTextColor.AQUA));
                sender.sendMessage(Component.text("  능력: " + abilityStr, NamedTextColor.YELLOW));
                // Both values use %.1f, so 17.5 health with a 20 maximum prints as 17.5/20.0; the
                // maximum is read from the max-health attribute, so changed maximums show.
                sender.sendMessage(Component.text("  체력: " + String.format("%.1f", player.getHealth()) + "/" + String.format("%.1f", player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()), NamedTextColor.RED));
                // The cap of 20 is fixed text, not read from the player.
                sender.sendMessage(Component.text("  배고픔: " + player.getFoodLevel() + "/20", NamedTextColor.YELLOW));
                sender.sendMessage(Component.text("  아이템:", NamedTextColor.WHITE));

                // Null and AIR slots are skipped; every other stack is its own line, so two stacks
                // of one item print twice.
                for (ItemStack item : player.getInventory().getContents()) {
                    if (item != null && item.getType() != Material.AIR) {
                        sender.sendMessage(Component.text("    - " + item.getType().name() + " x" + item.getAmount(), NamedTextColor.GRAY));
                    }
                }
            }
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // No suggestions are offered at any position.
        return List.of();
    }
}
