/*
 * Runs an operator-only command that moves the first world's border centre at once to the given X
 * and Z. After 1200 ticks, one scheduled task shows a title to every online player and starts
 * shrinking the border to the given size over 120 seconds. Bad permission, argument count or
 * number parsing each reply to the sender and return before the border is touched.
 */
package com.mitaNia.ability.commands;

import com.mitaNia.ability.MitaNiaAbility;

import java.time.Duration;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.WorldBorder;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /cqborder <x좌표> <z좌표> <크기> (OP 전용)
 *
 * 입력 즉시 월드보더 중심을 이동하고,
 * 60초 후 모든 온라인 플레이어에게 타이틀을 보낸 뒤
 * 120초에 걸쳐 지정한 크기로 줄입니다.
 */
public class CQBorderCommand implements CommandExecutor {

    private final MitaNiaAbility plugin;

    public CQBorderCommand(MitaNiaAbility plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage(Component.text("권한이 없습니다.", NamedTextColor.RED));
            return true;
        }

        if (args.length != 3) {
            sender.sendMessage(Component.text("사용법: /cqborder <x좌표> <z좌표> <크기>", NamedTextColor.YELLOW));
            return true;
        }

        double x, z, size;
        try {
            x = Double.parseDouble(args[0]);
            z = Double.parseDouble(args[1]);
            size = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text("숫자를 올바르게 입력해주세요.", NamedTextColor.RED));
            return true;
        }

        // 첫 번째 월드의 보더
        WorldBorder border = Bukkit.getWorlds().get(0).getWorldBorder();

        // 월드보더 중심 즉시 이동
        border.setCenter(x, z);
        // 현재 크기를 다시 적용
        border.setSize(border.getSize());

        // The (int) casts truncate toward zero, so -10.7 is shown as -10.
        sender.sendMessage(Component.text(
                "월드보더 중심이 (" + (int) x + ", " + (int) z + ")으로 이동합니다.",
                NamedTextColor.GREEN));

        // 60초 후 모든 온라인 플레이어에게 타이틀 전송 + 축소 시작
        double finalX = x, finalZ = z, finalSize = size;
        // The task keeps the same border object. Running the command again schedules another task
        // and does not cancel this one.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The title fades in for 0.5 s, stays for 3 s and fades out for 0.5 s.
            Title title = Title.title(
                    Component.text("월드보더가 줄어듭니다", NamedTextColor.RED),
                    Component.text("(" + (int) finalX + ", " + (int) finalZ + ")", NamedTextColor.YELLOW),
                    Title.Times.times(Duration.ofMillis(500), Duration.ofMillis(3000), Duration.ofMillis(500))
            );

            for (Player p : Bukkit.getOnlinePlayers()) {
                p.showTitle(title);
            }

            // The long argument is in seconds, so the border moves from its current size to
            // finalSize over 120 seconds.
            border.setSize(finalSize, 120L);
        }, 1200L);  // 60초 = 1200틱

        // Returning true on every path stops Bukkit from printing the registered usage text.
        return true;
    }
}
