/*
 * Clears every player's ability cooldowns through the ability manager and confirms this to whoever
 * ran the command, with any arguments ignored.
 */
package com.mitaNia.ability.commands;

import com.mitaNia.ability.MitaNiaAbility;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * 모든 플레이어의 능력 쿨타임을 초기화합니다.
 */

public class CQCooldownCommand implements CommandExecutor {

    private final MitaNiaAbility plugin;

    public CQCooldownCommand(MitaNiaAbility plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Runs with no sender or argument checks in this method.
        plugin.getAbilityManager().resetAllCooldowns();
        sender.sendMessage(Component.text("모든 플레이어의 능력 쿨타임이 초기화되었습니다.", NamedTextColor.GREEN));
        return true;
    }
}
