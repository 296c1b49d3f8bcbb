/*
 * Gives a named online player a chosen ability at once, and completes the command's two arguments.
 * onCommand checks operator status, then that there are exactly two arguments, then the player,
 * then the ability id, and stops at the first failure with a coloured reply. It returns true on
 * every path, so Bukkit never adds its own usage line. Only when all checks pass does it call the
 * ability manager's assignAbility and report the ability's Korean name and rank.
 */
package com.mitaNia.ability.commands;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;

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
 * /cqgive <플레이어> <능력ID> (OP 전용)
 *
 * Gives the player the chosen ability directly, without the roll animation.
 */
public class CQGiveCommand implements CommandExecutor, TabCompleter {

    private final MitaNiaAbility plugin;

    public CQGiveCommand(MitaNiaAbility plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage(Component.text("권한이 없습니다.", NamedTextColor.RED));
            return true;
        }

        if (args.length != 2) {
            sender.sendMessage(Component.text("사용법: /cqgive <플레이어> <능력ID>", NamedTextColor.YELLOW));
            return true;
        }

        // Bukkit.getPlayer looks only among online players, so a logged-out name ends here with
        // null.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(Component.text("플레이어 '" + args[0] + "'을(를) 찾을 수 없습니다.", NamedTextColor.RED));
            return true;
        }

        // getAbilityById ignores case and returns null for an unknown id.
        Ability ability = plugin.getAbilityManager().getAbilityById(args[1]);
        if (ability == null) {
            sender.sendMessage(Component.text("능력 ID '" + args[1] + "'을(를) 찾을 수 없습니다.", NamedTextColor.RED));
            return true;
        }

        plugin.getAbilityManager().assignAbility(target, ability);
        sender.sendMessage(Component.text(target.getName() + "에게 " + ability.getKoreanName()
                + "(Rank: " + ability.getRank().name() + ") 능력을 부여했습니다.", NamedTextColor.GREEN));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Suggestions depend only on the argument position: online names in the first slot, every
        // ability id in the second, and an empty list after that.
        if (args.length == 1) {
            return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
        }
        if (args.length == 2) {
            return plugin.getAbilityManager().getAllAbilities().stream().map(Ability::getId).toList();
        }
        return List.of();
    }
}
