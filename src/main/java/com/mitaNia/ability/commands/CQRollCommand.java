/*
 * Starts the ability manager's roll for one online player, reports the outcome to the command
 * sender, and completes the player name. After the operator, argument-count and player checks,
 * onCommand hands rollAbility a callback and returns true straight away. The sender's result
 * message comes only from that callback, never from onCommand itself.
 */
package com.mitaNia.ability.commands;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityManager;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /cqroll <플레이어> (OP 전용)
 *
 * Runs the roll animation for the player and tells the sender the result once it is assigned.
 */
public class CQRollCommand implements CommandExecutor, TabCompleter {

    private final MitaNiaAbility plugin;

    public CQRollCommand(MitaNiaAbility plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage(Component.text("권한이 없습니다.", NamedTextColor.RED));
            return true;
        }

        // Exactly one argument is accepted; a trailing extra word is rejected rather than ignored.
        if (args.length != 1) {
            sender.sendMessage(Component.text("사용법: /cqroll <플레이어>", NamedTextColor.YELLOW));
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(Component.text("플레이어 '" + args[0] + "'을(를) 찾을 수 없습니다.", NamedTextColor.RED));
            return true;
        }

        AbilityManager abilityManager = plugin.getAbilityManager();
        // The callback runs right after the rolled ability is assigned, so getAbility returns it.
        abilityManager.rollAbility(target, () -> {
            // The lambda keeps the sender and target from this call, so the reply goes back to the
            // operator who ran it and names the player who was rolled.
            Ability ability = abilityManager.getAbility(target.getUniqueId());
            sender.sendMessage(Component.text(target.getName() + "의 능력: " + ability.getKoreanName()
                    + "(Rank: " + ability.getRank().name() + ")", NamedTextColor.GREEN));
        });
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Only the first position gets suggestions, namely the online player names.
        if (args.length == 1) {
            return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
        }
        return List.of();
    }
}
