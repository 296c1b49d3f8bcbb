package com.mitaNia.ability.commands;

import com.mitaNia.ability.MitaNiaAbility;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Player-only command that moves the player up onto the highest block at their x and z, for
 * coming back to the surface after mining in the prepare phase.
 */
public class CQTopCommand implements CommandExecutor {

    private final MitaNiaAbility plugin;

    public CQTopCommand(MitaNiaAbility plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are refused because they have no position to move.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("플레이어만 사용 가능합니다.", NamedTextColor.RED));
            return true;
        }

        // getLocation returns a copy, so only the height changes; x, z, yaw and pitch are kept.
        Location target = player.getLocation();
        // The highest block is the top solid one, so the player is put one above it. For example,
        // a top block at y 70 puts the player at y 71.
        target.setY(target.getWorld().getHighestBlockAt(target).getY() + 1);
        player.teleport(target);
        player.sendMessage(Component.text("지상으로 이동했습니다.", NamedTextColor.GREEN));
        return true;
    }
}
