/*
 * Lets an operator switch one of six named game settings on or off with /cqsetting <name>
 * <true|false>. onCommand checks permission and argument count, validates the value, then writes
 * it to the plugin's SettingsManager; for prepare and debuff the value is also passed to the game
 * manager, and for game it starts or stops the game. Every path answers the sender and returns
 * true, and onTabComplete suggests the names and then the two values.
 */
package com.mitaNia.ability.commands;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.managers.SettingsManager;

import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class CQSettingCommand implements CommandExecutor, TabCompleter {

    private final MitaNiaAbility plugin;

    public CQSettingCommand(MitaNiaAbility plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage(Component.text("권한이 없습니다.", NamedTextColor.RED));
            return true;
        }

        // Fewer or more than two arguments print the usage and change nothing.
        if (args.length != 2) {
            sender.sendMessage(Component.text("사용법: /cqsetting <smelt|prepare|game|debuff|elimination|ultimate> <true|false>", NamedTextColor.YELLOW));
            return true;
        }

        // Lowercasing makes the name case-insensitive, so "Game" or "GAME" both match "game".
        String setting = args[0].toLowerCase();
        boolean value;
        try {
            // parseBoolean never throws and reads anything other than "true" (case-insensitive)
            // as false, so any value but true or false is thrown here to reach the catch.
            if (!args[1].equalsIgnoreCase("false") && !args[1].equalsIgnoreCase("true")) throw new IllegalArgumentException(args[1]);
            value = Boolean.parseBoolean(args[1]);
        } catch (Exception e) {
            sender.sendMessage(Component.text("true 또는 false를 입력해주세요.", NamedTextColor.RED));
            return true;
        }

        SettingsManager settings = plugin.getSettingsManager();

        // Each case stores the value in SettingsManager before any game manager call, so the
        // stored setting is updated even when the later call acts on it.
        switch (setting) {
            case "smelt":
                settings.setSmelt(value);
                sender.sendMessage(Component.text("광물 제련 자동화: " + value, NamedTextColor.GREEN));
                return true;
            case "prepare":
                settings.setPrepare(value);
                plugin.getGameManager().setPrepare(value);
                sender.sendMessage(Component.text("준비 모드(저항 100, 야간투시): " + value, NamedTextColor.GREEN));
                return true;
            case "game":
                settings.setGame(value);
                // true calls startGame and false calls stopGame, each after the setting is saved.
                if (value) {
                    plugin.getGameManager().startGame();
                } else {
                    plugin.getGameManager().stopGame();
                }
                sender.sendMessage(Component.text("게임 모드: " + value, NamedTextColor.GREEN));
                return true;
            case "debuff":
                settings.setDebuff(value);
                plugin.getGameManager().setDebuff(value);
                sender.sendMessage(Component.text("디버프(위더 1): " + value, NamedTextColor.GREEN));
                return true;
            case "elimination":
                settings.setElimination(value);
                sender.sendMessage(Component.text("탈락 모드: " + value, NamedTextColor.GREEN));
                return true;
            case "ultimate":
                settings.setUltimate(value);
                sender.sendMessage(Component.text("궁극기 다이아몬드 소모: " + value, NamedTextColor.GREEN));
                return true;
            default:
                // An unknown name is only reported after the value passed validation, so
                // "/cqsetting foo maybe" shows the true/false message instead of this one.
                sender.sendMessage(Component.text("알 수 없는 설정입니다. smelt/prepare/game/debuff/elimination/ultimate 중 하나를 입력하세요.", NamedTextColor.RED));
                return true;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // The first position offers the six setting names and the second true and false; past two
        // arguments nothing is suggested, matching the two-argument rule in onCommand.
        if (args.length == 1) {
            return Arrays.asList("smelt", "prepare", "game", "debuff", "elimination", "ultimate");
        } else if (args.length == 2) {
            return Arrays.asList("true", "false");
        }
        return List.of();
    }
}
