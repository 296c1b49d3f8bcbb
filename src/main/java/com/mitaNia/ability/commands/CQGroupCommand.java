/*
 * Manages named teams through the plugin's TeamManager. make and clear create or delete a team by
 * name. add and remove put an online player's UUID into a team or take it out. Each result is
 * reported back to the sender, and add or remove also tell the affected player. The tab completer
 * offers subcommands first, then existing team names, then online player names for add and remove.
 */
package com.mitaNia.ability.commands;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.managers.TeamManager;

import java.util.ArrayList;
import java.util.Collections;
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
 * /cqgroup <make|clear|add|remove> <팀명> [플레이어닉네임]
 *
 * make  <팀명>                  - 새 팀 생성
 * clear <팀명>                  - 팀 삭제
 * add   <팀명> <플레이어닉네임>  - 플레이어 추가
 * remove <팀명> <플레이어닉네임> - 플레이어 제거
 */
public class CQGroupCommand implements CommandExecutor, TabCompleter {

    private final MitaNiaAbility plugin;

    public CQGroupCommand(MitaNiaAbility plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every subcommand needs at least a subcommand and a team name; the player name is checked
        // per case.
        if (args.length < 2) {
            sender.sendMessage(Component.text(
                    "사용법: /cqgroup <make|clear|add|remove> <팀명> [플레이어]",
                    NamedTextColor.RED));
            return true;
        }

        // Only the subcommand is lower-cased, so "MAKE" works; the team name is passed exactly as
        // typed.
        String sub = args[0].toLowerCase();
        String teamName = args[1];
        TeamManager tm = plugin.getTeamManager();

        switch (sub) {
            case "make" -> {
                // A false result is reported as the name already existing.
                if (tm.createTeam(teamName)) {
                    sender.sendMessage(Component.text("팀 '" + teamName + "'을(를) 생성했습니다.", NamedTextColor.GREEN));
                } else {
                    sender.sendMessage(Component.text("이미 존재하는 팀 이름입니다.", NamedTextColor.RED));
                }
            }
            case "clear" -> {
                if (tm.deleteTeam(teamName)) {
                    sender.sendMessage(Component.text("팀 '" + teamName + "'을(를) 삭제했습니다.", NamedTextColor.YELLOW));
                } else {
                    sender.sendMessage(Component.text("존재하지 않는 팀입니다.", NamedTextColor.RED));
                }
            }
            case "add" -> {
                if (args.length < 3) {
                    sender.sendMessage(Component.text("사용법: /cqgroup add <팀명> <플레이어>", NamedTextColor.RED));
                    return true;
                }
                // The player must be online to be found; unknown names stop here before the team
                // is checked.
                Player target = Bukkit.getPlayer(args[2]);
                if (target == null) {
                    sender.sendMessage(Component.text("플레이어 '" + args[2] + "'을(를) 찾을 수 없습니다.", NamedTextColor.RED));
                    return true;
                }
                // The team must already exist, so add never creates one.
                if (!tm.teamExists(teamName)) {
                    sender.sendMessage(Component.text("존재하지 않는 팀입니다. 먼저 /cqgroup make " + teamName + " 을 사용하세요.", NamedTextColor.RED));
                    return true;
                }
                // Membership is stored by UUID, not by the name typed.
                tm.addPlayer(teamName, target.getUniqueId());
                sender.sendMessage(Component.text(target.getName() + "을(를) 팀 '" + teamName + "'에 추가했습니다.", NamedTextColor.GREEN));
                target.sendMessage(Component.text("팀 '" + teamName + "'에 배정되었습니다.", NamedTextColor.AQUA));
            }
            case "remove" -> {
                if (args.length < 3) {
                    sender.sendMessage(Component.text("사용법: /cqgroup remove <팀명> <플레이어>", NamedTextColor.RED));
                    return true;
                }
                Player target = Bukkit.getPlayer(args[2]);
                if (target == null) {
                    sender.sendMessage(Component.text("플레이어 '" + args[2] + "'을(를) 찾을 수 없습니다.", NamedTextColor.RED));
                    return true;
                }
                // A false result is reported as the player not being in that team.
                if (tm.removePlayer(teamName, target.getUniqueId())) {
                    sender.sendMessage(Component.text(target.getName() + "을(를) 팀 '" + teamName + "'에서 제거했습니다.", NamedTextColor.YELLOW));
                    target.sendMessage(Component.text("팀 '" + teamName + "'에서 제거되었습니다.", NamedTextColor.YELLOW));
                } else {
                    sender.sendMessage(Component.text("해당 플레이어가 그 팀에 없습니다.", NamedTextColor.RED));
                }
            }
            default -> sender.sendMessage(Component.text("알 수 없는 하위 명령어입니다. make / clear / add / remove", NamedTextColor.RED));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // args.length counts the word being typed, so 1 means the subcommand is being completed.
        if (args.length == 1) {
            return List.of("make", "clear", "add", "remove");
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // clear/add/remove 에서는 기존 팀 목록 보여줌
            if (sub.equals("clear") || sub.equals("add") || sub.equals("remove")) {
                // Returns a fresh list built from the manager's team names.
                return new ArrayList<>(plugin.getTeamManager().getTeamNames());
            }
        }

        // equalsIgnoreCase matches the lower-casing done in onCommand.
        if (args.length == 3 && (args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("remove"))) {
            List<String> names = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                names.add(p.getName());
            }
            return names;
        }

        // An empty list, not null, so Bukkit offers no fallback player-name completions.
        return Collections.emptyList();
    }
}
