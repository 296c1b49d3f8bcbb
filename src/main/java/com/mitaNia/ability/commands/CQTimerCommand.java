package com.mitaNia.ability.commands;

import com.mitaNia.ability.MitaNiaAbility;

import java.util.Arrays;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /cqtimer <분> <이름> (OP 전용)
 *
 * Starts a boss-bar countdown shown to every player through the timer manager.
 */
public class CQTimerCommand implements CommandExecutor {

    private final MitaNiaAbility plugin;

    public CQTimerCommand(MitaNiaAbility plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage(Component.text("권한이 없습니다.", NamedTextColor.RED));
            return true;
        }

        // At least two arguments are needed: the minutes and at least one word of the name.
        if (args.length < 2) {
            sender.sendMessage(Component.text("사용법: /cqtimer <분> <이름>", NamedTextColor.YELLOW));
            return true;
        }

        int minutes;
        try {
            // Only whole numbers parse. Zero and negative values are not refused here; they reach
            // addTimer as typed.
            minutes = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            // Input such as "1.5" or "ten" ends here, and no timer is started.
            sender.sendMessage(Component.text("분은 정수로 입력해주세요.", NamedTextColor.RED));
            return true;
        }

        // The name may contain spaces, so every argument after the minutes is part of it.
        String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        // For example, "/cqtimer 5 Final Fight" gives minutes 5 and name "Final Fight".
        plugin.getTimerManager().addTimer(minutes, name);
        sender.sendMessage(Component.text("타이머 '" + name + "'(" + minutes + "분)을(를) 시작했습니다.", NamedTextColor.GREEN));
        return true;
    }
}
