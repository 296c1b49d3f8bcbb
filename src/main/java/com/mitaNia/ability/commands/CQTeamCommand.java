/*
 * Runs a team menu for survival-mode players who belong to a team. The command opens a main menu,
 * and one inventory listener routes each click by the window's serialized title to a teleport
 * picker, a read-only member list, a transfer-target picker or an item staging window. The staging
 * window links openStagingGui, onInventoryClick, executeTransfer and onInventoryClose through
 * stagingTarget, which maps the sender's UUID to the chosen recipient. Staged items are copied out
 * of the player's inventory, then either delivered or given back one tick after the window closes.
 * Teleports wait five seconds and are dropped if the player changed block.
 */
package com.mitaNia.ability.commands;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitTask;

public class CQTeamCommand implements CommandExecutor, Listener {

    private final MitaNiaAbility plugin;

    /**
     * Titles carry § colour codes and are the only way clicks and closes are matched to a menu:
     * the handlers serialize the view title back to legacy text and compare it with these strings,
     * and staging windows are matched by prefix because the target's name is appended.
     */
    private static final String STAGING_PREFIX = "§b[팀] 아이템 전송 » ";
    private static final String MAIN_TITLE     = "§b[팀] 메뉴";
    private static final String TP_TITLE       = "§b[팀] 텔레포트";
    private static final String PLAYER_TITLE   = "§b[팀] 플레이어 목록";
    private static final String TARGET_TITLE   = "§b[팀] 대상 선택";

    /**
     * Sender UUID to recipient UUID, set when a staging window opens and removed when it closes;
     * executeTransfer reads it and closes the window without sending if no entry exists.
     */
    private final Map<UUID, UUID>     stagingTarget = new HashMap<>();
    /**
     * Pending five-second teleport task per player, stored after scheduling and removed by the
     * task itself when it fires.
     */
    private final Map<UUID, BukkitTask> tpTasks     = new HashMap<>();

    /**
     * Registers this object as an event listener on creation, so a second instance would handle
     * each inventory event twice.
     */
    public CQTeamCommand(MitaNiaAbility plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every path returns true, so Bukkit never prints the command's usage text; each refusal
        // sends its own red message instead.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("플레이어만 사용 가능합니다.", NamedTextColor.RED));
            return true;
        }
        // Creative, adventure and spectator players are refused before any menu opens.
        if (player.getGameMode() != GameMode.SURVIVAL) {
            player.sendMessage(Component.text("서바이벌 모드일 때만 사용 가능합니다.", NamedTextColor.RED));
            return true;
        }
        // Only membership is checked here; each submenu looks the team up again when it opens.
        String team = plugin.getTeamManager().getTeam(player.getUniqueId());
        if (team == null) {
            player.sendMessage(Component.text("팀에 속해 있지 않습니다.", NamedTextColor.RED));
            return true;
        }
        openMainMenu(player);
        return true;
    }

    // ── 메인 메뉴 ─────────────────────────────────────────────────────────────

    private void openMainMenu(Player player) {
        // Three rows: glass goes into all 27 slots first, then the buttons overwrite slots 11, 13
        // and 15, the same numbers onInventoryClick tests for.
        Inventory gui = Bukkit.createInventory(null, 27, MAIN_TITLE);
        fillGlass(gui, 27);

        gui.setItem(11, makeItem(Material.COMPASS,      "§e텔레포트",
                "§7팀원 위치로 5초 후 이동"));
        gui.setItem(13, makeItem(Material.PLAYER_HEAD,  "§e플레이어",
                "§7팀원 HP · 능력 · 탈락 여부"));
        gui.setItem(15, makeItem(Material.CHEST,        "§e아이템 전송",
                "§7팀원에게 아이템 전송"));

        player.openInventory(gui);
    }

    // ── 텔레포트 메뉴 ─────────────────────────────────────────────────────────

    private void openTeleportMenu(Player player) {
        String team    = plugin.getTeamManager().getTeam(player.getUniqueId());
        List<Player> members = getOnlineTeamMembers(team, player);

        // One row per nine members plus a spare row, never under nine slots: 0 or 8 members give 9
        // slots, 9 members give 18, 17 give 18. Heads fill from slot 0 and the rest stays glass.
        int size = Math.max(9, (members.size() / 9 + 1) * 9);
        Inventory gui = Bukkit.createInventory(null, size, TP_TITLE);
        fillGlass(gui, size);

        int slot = 0;
        for (Player m : members) {
            gui.setItem(slot++, makeHead(m, "§e" + m.getName(), "§7클릭 → 5초 후 텔레포트"));
        }

        player.openInventory(gui);
    }

    // ── 플레이어 목록 메뉴 ────────────────────────────────────────────────────

    private void openPlayerList(Player player) {
        String team = plugin.getTeamManager().getTeam(player.getUniqueId());
        // Unlike the teleport and transfer menus, this list uses every member UUID of the team,
        // including the viewer and offline members.
        Set<UUID> members = plugin.getTeamManager().getTeamMembers(team);

        int size = Math.max(9, (members.size() / 9 + 1) * 9);
        Inventory gui = Bukkit.createInventory(null, size, PLAYER_TITLE);
        fillGlass(gui, size);

        int slot = 0;
        for (UUID uuid : members) {
            // Bukkit.getPlayer gives null for a player who is not online, which selects the
            // barrier branch below.
            Player m   = Bukkit.getPlayer(uuid);
            boolean eliminated = plugin.getGameManager().isEliminated(uuid);

            if (m != null && m.isOnline()) {
                double hp     = m.getHealth();
                // Falls back to 20 when the player has no max health attribute; the attribute is
                // fetched once for the check and again for the value.
                double maxHp  = m.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null
                        ? m.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() : 20;
                Ability ability = plugin.getAbilityManager().getAbility(uuid);
                String abilityName = ability != null ? ability.getKoreanName() : "없음";

                gui.setItem(slot++, makeHead(m,
                        "§e" + m.getName(),
                        "§7HP: §a" + String.format("%.1f", hp) + " §7/ §a" + String.format("%.1f", maxHp),
                        "§7능력: §b" + abilityName,
                        eliminated ? "§c[탈락]" : "§a[생존 중]"));
            } else {
                // Offline members have no Player to draw a head from, so they get a barrier
                // labelled with the first 8 characters of their UUID; elimination is still looked
                // up by UUID.
                gui.setItem(slot++, makeItem(Material.BARRIER,
                        "§c(오프라인) " + uuid.toString().substring(0, 8) + "...",
                        eliminated ? "§c[탈락]" : "§7상태 불명"));
            }
        }

        player.openInventory(gui);
    }

    // ── 아이템 전송 대상 선택 메뉴 ────────────────────────────────────────────

    private void openTransferTargetMenu(Player player) {
        String team = plugin.getTeamManager().getTeam(player.getUniqueId());
        List<Player> members = getOnlineTeamMembers(team, player);

        int size = Math.max(9, (members.size() / 9 + 1) * 9);
        Inventory gui = Bukkit.createInventory(null, size, TARGET_TITLE);
        fillGlass(gui, size);

        int slot = 0;
        for (Player m : members) {
            gui.setItem(slot++, makeHead(m, "§e" + m.getName(), "§7클릭 → 아이템 전송"));
        }

        player.openInventory(gui);
    }

    // ── 아이템 전송 스테이징 창 ───────────────────────────────────────────────

    private void openStagingGui(Player player, Player target) {
        // Records the recipient before opening; the entry lives until onInventoryClose removes it.
        stagingTarget.put(player.getUniqueId(), target.getUniqueId());

        // Six rows: slots 0 to 44 are the staging area and 45 to 53 the control row with the send
        // button in 53; every slot starts as glass, which the click and return logic treat as
        // empty.
        Inventory gui = Bukkit.createInventory(null, 54, STAGING_PREFIX + target.getName());
        fillGlass(gui, 54);

        // 전송 버튼: 하단 우측
        gui.setItem(53, makeItem(Material.LIME_STAINED_GLASS_PANE, "§a§l전송",
                "§7클릭하면 위쪽 칸의 아이템을 전송합니다."));

        player.openInventory(gui);
    }

    // ── 이벤트 핸들러 ─────────────────────────────────────────────────────────

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Inventory top = event.getView().getTopInventory();

        // top이 null이면 무시
        if (top == null) return;

        // An empty title gives an empty string; anything else becomes legacy § text so it can be
        // compared with the title constants.
        String title = event.getView().title().equals(Component.empty()) ? "" :
                LegacyComponentSerializer
                        .legacySection().serialize(event.getView().title());

        // ── 메인 메뉴 ──────────────────────────────────────────────────────
        if (title.equals(MAIN_TITLE)) {
            event.setCancelled(true);
            // Clicks in the player's own inventory below a menu are still cancelled but do nothing
            // else.
            if (event.getClickedInventory() != top) return;

            int slot = event.getSlot();
            if (slot == 11) {
                player.closeInventory();
                openTeleportMenu(player);
            } else if (slot == 13) {
                player.closeInventory();
                openPlayerList(player);
            } else if (slot == 15) {
                player.closeInventory();
                openTransferTargetMenu(player);
            }
            return;
        }

        // ── 텔레포트 메뉴 ──────────────────────────────────────────────────
        if (title.equals(TP_TITLE)) {
            event.setCancelled(true);
            if (event.getClickedInventory() != top) return;

            ItemStack clicked = event.getCurrentItem();
            // Glass and items without a skull owner are ignored; the owning player set by makeHead
            // is how a click identifies the chosen teammate.
            if (clicked == null || clicked.getType() == Material.GRAY_STAINED_GLASS_PANE) return;
            if (!(clicked.getItemMeta() instanceof SkullMeta skull)) return;
            if (skull.getOwningPlayer() == null) return;

            // The teammate may have left since the menu opened, so the UUID is resolved again and
            // checked for being online.
            Player target = Bukkit.getPlayer(skull.getOwningPlayer().getUniqueId());
            if (target == null || !target.isOnline()) {
                player.sendMessage(Component.text("해당 플레이어가 오프라인입니다.", NamedTextColor.RED));
                return;
            }

            player.closeInventory();
            scheduleTeleport(player, target);
            return;
        }

        // ── 플레이어 목록 ──────────────────────────────────────────────────
        if (title.equals(PLAYER_TITLE)) {
            // The member list is display-only, so every click anywhere in the view is cancelled.
            event.setCancelled(true);
            return;
        }

        // ── 전송 대상 선택 ─────────────────────────────────────────────────
        if (title.equals(TARGET_TITLE)) {
            event.setCancelled(true);
            if (event.getClickedInventory() != top) return;

            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType() == Material.GRAY_STAINED_GLASS_PANE) return;
            if (!(clicked.getItemMeta() instanceof SkullMeta skull)) return;
            if (skull.getOwningPlayer() == null) return;

            Player target = Bukkit.getPlayer(skull.getOwningPlayer().getUniqueId());
            if (target == null || !target.isOnline()) {
                player.sendMessage(Component.text("해당 플레이어가 오프라인입니다.", NamedTextColor.RED));
                return;
            }

            player.closeInventory();
            openStagingGui(player, target);
            return;
        }

        // ── 아이템 전송 스테이징 창 ────────────────────────────────────────
        if (title.startsWith(STAGING_PREFIX)) {
            // Unlike the menus, this window does not cancel every click, so players can take real
            // items back out of slots 0 to 44.
            Inventory clicked = event.getClickedInventory();

            // 전송 버튼 클릭
            if (clicked == top && event.getSlot() == 53) {
                event.setCancelled(true);
                executeTransfer(player, top);
                return;
            }

            if (clicked == top) {
                int slot = event.getSlot();
                // A click on a staging slot holding a real item is left to normal inventory
                // handling, letting the player pick it back up; clicks on glass or empty staging
                // slots are cancelled.
                if (slot < 45) {
                    // 위쪽 전송 영역: 비었거나 유리판이면 취소
                    ItemStack item = top.getItem(slot);
                    if (item == null || item.getType() == Material.GRAY_STAINED_GLASS_PANE) {
                        event.setCancelled(true);
                    }
                } else {
                    // 버튼·유리판 영역 이동 차단
                    event.setCancelled(true);
                }
                return;
            }

            // 플레이어 인벤토리 → top 빈 슬롯에 배치
            if (clicked == player.getInventory()) {
                // Clicking a stack in the player's own inventory moves the whole stack: the normal
                // click is cancelled, a copy goes into the first staging slot that is empty or
                // glass, and the original slot is cleared. With slots 0 and 1 filled and slot 2
                // glass, the stack lands in slot 2.
                event.setCancelled(true);
                ItemStack item = event.getCurrentItem();
                if (item == null || item.getType() == Material.AIR) return;

                int freeSlot = -1;
                for (int s = 0; s < 45; s++) {
                    ItemStack existing = top.getItem(s);
                    if (existing == null || existing.getType() == Material.GRAY_STAINED_GLASS_PANE) {
                        freeSlot = s;
                        break;
                    }
                }
                // With all 45 staging slots holding items, the stack stays where it was.
                if (freeSlot == -1) {
                    player.sendMessage(Component.text("스테이징 공간이 가득 찼습니다.", NamedTextColor.RED));
                    return;
                }

                top.setItem(freeSlot, item.clone());
                event.setCurrentItem(null);
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;

        String title = LegacyComponentSerializer
                .legacySection().serialize(event.getView().title());
        // Only staging windows need cleanup; menu windows hold nothing to return.
        if (!title.startsWith(STAGING_PREFIX)) return;

        stagingTarget.remove(player.getUniqueId());

        // 창 닫을 때 아이템 반환 (1틱 후)
        Inventory top = event.getInventory();
        // Returning items is deferred by one tick (20 ticks per second) so it runs after the close
        // has finished; the lambda keeps a reference to the closed top inventory and gives back
        // every non-glass item in slots 0 to 44, dropping at the player's feet whatever does not
        // fit, or everything if the player has left and been saved by then.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            for (int s = 0; s < 45; s++) {
                ItemStack item = top.getItem(s);
                if (item == null || item.getType() == Material.GRAY_STAINED_GLASS_PANE) continue;
                Map<Integer, ItemStack> leftover = player.isOnline() ? player.getInventory().addItem(item) : Map.of(0, item);
                for (ItemStack left : leftover.values())
                    player.getWorld().dropItemNaturally(player.getLocation(), left);
            }
        }, 1L);
    }

    // ── 아이템 전송 실행 ──────────────────────────────────────────────────────

    private void executeTransfer(Player sender, Inventory staging) {
        // Without a recorded recipient the window is just closed, and onInventoryClose then
        // returns any staged items.
        UUID targetUuid = stagingTarget.get(sender.getUniqueId());
        if (targetUuid == null) { sender.closeInventory(); return; }
        Player target = Bukkit.getPlayer(targetUuid);

        // Items are copied and their slots cleared before delivery, so when closeInventory later
        // fires onInventoryClose, the one-tick return finds nothing and the items are not handed
        // out twice.
        List<ItemStack> toSend = new ArrayList<>();
        for (int s = 0; s < 45; s++) {
            ItemStack item = staging.getItem(s);
            if (item == null || item.getType() == Material.GRAY_STAINED_GLASS_PANE) continue;
            toSend.add(item.clone());
            staging.setItem(s, null);
        }

        // An empty staging area leaves the window open and only sends a message.
        if (toSend.isEmpty()) {
            sender.sendMessage(Component.text("전송할 아이템이 없습니다.", NamedTextColor.RED));
            return;
        }

        // If the recipient went offline, the copies go back to the sender and any overflow is
        // dropped at the sender's feet.
        if (target == null || !target.isOnline()) {
            for (ItemStack item : toSend) {
                Map<Integer, ItemStack> left = sender.getInventory().addItem(item);
                for (ItemStack l : left.values())
                    sender.getWorld().dropItemNaturally(sender.getLocation(), l);
            }
            sender.sendMessage(Component.text("대상이 오프라인입니다. 아이템을 반환합니다.", NamedTextColor.RED));
            sender.closeInventory();
            return;
        }

        // 대상 인벤토리에 추가, 넘치는 아이템은 대상 위치에 드롭
        for (ItemStack item : toSend) {
            // addItem returns what did not fit; each such stack is dropped at the target's
            // location so a full inventory loses nothing.
            Map<Integer, ItemStack> leftover = target.getInventory().addItem(item);
            for (ItemStack left : leftover.values())
                target.getWorld().dropItemNaturally(target.getLocation(), left);
        }

        // The number sent is the count of staged stacks: two separate stacks of the same item
        // count as 2.
        sender.sendMessage(Component.text(
                target.getName() + "에게 " + toSend.size() + "종류의 아이템을 전송했습니다.",
                NamedTextColor.GREEN));
        target.sendMessage(Component.text(
                sender.getName() + "이(가) 아이템을 전송했습니다!",
                NamedTextColor.AQUA));

        sender.closeInventory();
    }

    // ── 텔레포트 스케줄 ───────────────────────────────────────────────────────

    private void scheduleTeleport(Player player, Player target) {
        // Only the start block coordinates are kept and compared once at the end, so turning or
        // moving within the same block does not cancel, and movement during the countdown is not
        // checked until then.
        Location from = player.getLocation().clone();
        int fromX = from.getBlockX(), fromY = from.getBlockY(), fromZ = from.getBlockZ();

        player.sendMessage(Component.text(
                "5초 후 " + target.getName() + " 위치로 텔레포트합니다. 움직이면 취소됩니다.",
                NamedTextColor.AQUA));

        // 매초 카운트다운 액션바
        for (int i = 5; i >= 1; i--) {
            // Schedules action-bar messages at 0, 20, 40, 60 and 80 ticks showing 5, 4, 3, 2 and
            // 1; at 20 ticks per second the last one shows a second before the teleport task at
            // 100 ticks.
            final int sec = i;
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline())
                    player.sendActionBar(Component.text(
                            "텔레포트까지 " + sec + "초...", NamedTextColor.AQUA));
            }, (5 - i) * 20L);
        }

        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Removes its own entry first so the map drops the task even when the teleport is
            // abandoned below.
            tpTasks.remove(player.getUniqueId());
            if (!player.isOnline()) return;

            // 이동 감지
            int cx = player.getLocation().getBlockX();
            int cy = player.getLocation().getBlockY();
            int cz = player.getLocation().getBlockZ();
            if (cx != fromX || cy != fromY || cz != fromZ) {
                player.sendMessage(Component.text("이동하여 텔레포트가 취소되었습니다.", NamedTextColor.RED));
                return;
            }

            // The target object was captured at click time; if they logged out during the
            // countdown, the teleport is abandoned.
            if (!target.isOnline()) {
                player.sendMessage(Component.text("대상이 오프라인입니다.", NamedTextColor.RED));
                return;
            }

            // Uses the target's position when the task runs, not where they stood when it was
            // scheduled.
            player.teleport(target.getLocation());
            player.sendMessage(Component.text(
                    target.getName() + " 위치로 텔레포트했습니다!", NamedTextColor.GREEN));
        }, 5 * 20L);

        // The put runs right after scheduling and the task fires 100 ticks later, so its remove
        // always comes after this put.
        tpTasks.put(player.getUniqueId(), task);
    }

    // ── 유틸 ─────────────────────────────────────────────────────────────────

    private List<Player> getOnlineTeamMembers(String teamName, Player except) {
        // Returns online members other than the given player, in the team manager's set order; the
        // teleport and transfer menus place heads in this order.
        List<Player> list = new ArrayList<>();
        for (UUID uuid : plugin.getTeamManager().getTeamMembers(teamName)) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline() && !p.equals(except)) list.add(p);
        }
        return list;
    }

    private void fillGlass(Inventory inv, int size) {
        ItemStack glass = makeItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Fills only empty slots, so items set before the call survive; every caller runs it on a
        // freshly created inventory, filling it entirely.
        for (int i = 0; i < size; i++) if (inv.getItem(i) == null) inv.setItem(i, glass);
    }

    /**
     * The name and each lore line are parsed as legacy § text into components; with no lore
     * arguments no lore is set.
     */
    private ItemStack makeItem(Material mat, String name, String... loreLines) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(LegacyComponentSerializer
                .legacySection().deserialize(name));
        if (loreLines.length > 0) {
            List<Component> lore = new ArrayList<>();
            for (String line : loreLines)
                lore.add(LegacyComponentSerializer
                        .legacySection().deserialize(line));
            meta.lore(lore);
        }
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack makeHead(Player p, String name, String... loreLines) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        // onInventoryClick reads this owning player back to find which teammate a head stands for.
        meta.setOwningPlayer(p);
        meta.displayName(LegacyComponentSerializer
                .legacySection().deserialize(name));
        if (loreLines.length > 0) {
            List<Component> lore = new ArrayList<>();
            for (String line : loreLines)
                lore.add(LegacyComponentSerializer
                        .legacySection().deserialize(line));
            meta.lore(lore);
        }
        item.setItemMeta(meta);
        return item;
    }
}
