/*
 * Gives the player two abilities. The iron use opens an 8-second window, stored as an expiry time
 * in ironActive, during which onHitReceived makes an attacker drop their main-hand item. The gold
 * use picks a random player within 3 blocks and opens a 36-slot copy of their inventory.
 * handleGuiClick then takes the real item from the matching slot of the target's inventory and
 * closes the view. State for an open view lives in maps keyed by the plunderer's UUID, and cleanup
 * removes all of it.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PlundererAbility extends Ability {

    private final MitaNiaAbility plugin;
    // 철괴 사용 후 8초간 "타격 시 드랍" 효과 상태
    private final Map<UUID, Long> ironActive = new HashMap<>();
    // 금괴 GUI: 열린 대상
    private final Map<UUID, UUID> openTargets = new HashMap<>();
    // 열린 GUI 참조
    private final Map<UUID, Inventory> openGuis = new HashMap<>();
    // GUI를 열 때의 대상 인벤토리 스냅샷
    private final Map<UUID, ItemStack[]> inventorySnapshot = new HashMap<>();

    public PlundererAbility(MitaNiaAbility plugin) {
        super("plunderer", "약탈자", AbilityRank.SS, 600, 600);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        // 능력 사용 후 8초 동안 "피격 시 공격자 주손 아이템 드롭" 상태 활성화
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);
        UUID uuid = player.getUniqueId();
        // The entry holds an expiry time in milliseconds, 8000 ms after use. A task 160 ticks
        // later deletes it, and isIronActive also compares against the clock.
        ironActive.put(uuid, System.currentTimeMillis() + 8000L);

        player.sendMessage(Component.text("8초 동안 당신을 타격한 상대의 주손 아이템을 드롭시킵니다!", NamedTextColor.GOLD));
        player.getWorld().spawnParticle(Particle.CRIT,
                player.getLocation().add(0, 1, 0), 15, 0.3, 0.5, 0.3, 0.1);

        // 8초 후 자동 해제
        Bukkit.getScheduler().runTaskLater(plugin, () -> ironActive.remove(uuid), 160L);
    }

    @Override
    public void onGoldUse(Player player) {
        // 3칸 이내 플레이어 찾기
        List<Player> nearbyPlayers = new ArrayList<>();
        // Other players are searched in a box reaching 3 blocks each way; non-player entities are
        // skipped.
        for (Entity e : player.getNearbyEntities(3, 3, 3)) {
            if (e instanceof Player p && !p.equals(player)) {
                nearbyPlayers.add(p);
            }
        }

        if (nearbyPlayers.isEmpty()) {
            player.sendMessage(Component.text("3칸 이내에 플레이어가 없습니다.", NamedTextColor.RED));
            return;
        }

        // The cooldown is only set once a target exists, so a use that finds no one costs nothing.
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);

        // 랜덤으로 한 명 선택
        Player target = nearbyPlayers.get(new Random().nextInt(nearbyPlayers.size()));
        // nextInt(size) gives an index from 0 to size - 1, so with 3 candidates each has a
        // one-in-three chance.
        openTargetInventory(player, target);
    }

    private void openTargetInventory(Player plunderer, Player target) {
        // 대상 인벤토리 스냅샷 저장
        ItemStack[] contents = target.getInventory().getContents();

        // 약탈자용 GUI 생성 (대상 인벤토리 복사본)
        Inventory gui = Bukkit.createInventory(null, 36,
                Component.text("§c약탈 - " + target.getName() + "의 인벤토리",
                        NamedTextColor.RED));

        // Only the first 36 slots are shown; later slots of getContents are not copied. Empty and
        // air slots are left blank, and each shown item is a clone, so the GUI holds copies only.
        for (int i = 0; i < Math.min(contents.length, 36); i++) {
            if (contents[i] != null && contents[i].getType() != Material.AIR) {
                gui.setItem(i, contents[i].clone());
            }
        }

        // The tracking maps are filled after the view is opened and are keyed by the plunderer, so
        // only one view per plunderer is tracked.
        plunderer.openInventory(gui);
        openTargets.put(plunderer.getUniqueId(), target.getUniqueId());
        openGuis.put(plunderer.getUniqueId(), gui);
        inventorySnapshot.put(plunderer.getUniqueId(), contents);
    }

    public void handleGuiClick(Player plunderer, int slot, InventoryClickEvent event) {
        UUID myUuid = plunderer.getUniqueId();
        // Clicks count only when this plunderer has a tracked view and the click is in that exact
        // view.
        if (!openGuis.containsKey(myUuid)) return;
        if (!openGuis.get(myUuid).equals(event.getInventory())) return;

        // The click is cancelled so the copied items can never be moved out of the view.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        // Empty clicks and clicks at slot 36 or higher, in the plunderer's own inventory, return
        // without closing the view.
        if (clicked == null || clicked.getType() == Material.AIR || slot >= event.getInventory().getSize()) return;

        UUID targetUuid = openTargets.get(myUuid);
        if (targetUuid == null) return;

        Player target = Bukkit.getPlayer(targetUuid);
        // If the target has logged off, the view is closed and its state cleared, and nothing is
        // taken.
        if (target == null) {
            plunderer.sendMessage(Component.text("대상이 오프라인입니다.", NamedTextColor.RED));
            plunderer.closeInventory();
            cleanup(myUuid);
            return;
        }

        // 약탈자 GUI 슬롯과 대상 실제 인벤토리가 1:1 매핑
        ItemStack realItem = target.getInventory().getItem(slot);
        // The take happens only when the target's real item in the same slot still matches the
        // copy by isSimilar, which ignores amount. If the target had 10 when the view opened and
        // now has 5, all 5 are taken; if the item changed, nothing is taken. Leftovers from
        // addItem are dropped at the plunderer's feet.
        if (realItem != null && realItem.getType() != Material.AIR && realItem.isSimilar(clicked)) {
            // 실제로 대상에서 빼앗기
            target.getInventory().setItem(slot, null);
            // 인벤토리에 들어가지 않은 아이템은 바닥에 드롭
            plunderer.getInventory().addItem(realItem).values()
                    .forEach(left -> plunderer.getWorld().dropItemNaturally(plunderer.getLocation(), left));

            // 당한 플레이어에게 알림
            target.sendMessage(Component.text("§c약탈자에게 '" + realItem.getType().name() + "'을(를) 빼앗겼습니다!", NamedTextColor.RED));
            plunderer.sendMessage(Component.text("'" + realItem.getType().name() + "'을(를) 빼앗았습니다!", NamedTextColor.GOLD));
        }

        // GUI 닫기 및 정리
        plunderer.closeInventory();
        // Any click on an item closes the view, so at most one stack is taken per use.
        cleanup(myUuid);
    }

    private void cleanup(UUID uuid) {
        // Removes every trace of the view, so later clicks fail the check in handleGuiClick.
        openTargets.remove(uuid);
        openGuis.remove(uuid);
        inventorySnapshot.remove(uuid);
    }

    public boolean isGuiOpen(UUID uuid, Inventory inv) {
        // With no view tracked, get returns null and equals gives false.
        return inv.equals(openGuis.get(uuid));
    }

    // 철괴 효과 활성화 상태 확인
    public boolean isIronActive(UUID uuid) {
        Long exp = ironActive.get(uuid);
        // The time check makes the effect end exactly at expiry, even if the removal task has not
        // yet run.
        return exp != null && System.currentTimeMillis() < exp;
    }

    // 피격 시 철괴 효과 처리
    public void onHitReceived(Player plunderer, Player attacker) {
        // Hits outside the 8-second window do nothing.
        if (!isIronActive(plunderer.getUniqueId())) return;

        // 상대 주손 아이템 드롭
        ItemStack mainHand = attacker.getInventory().getItemInMainHand();
        // An attacker with an empty hand loses nothing and sees no messages.
        if (mainHand.getType() == Material.AIR) return;

        attacker.getWorld().dropItemNaturally(attacker.getLocation(), mainHand.clone());
        // A clone is dropped first and then the hand is emptied, so the item moves to the ground
        // rather than being duplicated.
        attacker.getInventory().setItemInMainHand(null);

        attacker.sendMessage(Component.text("약탈자의 능력으로 주손 아이템이 드롭되었습니다!", NamedTextColor.RED));
        plunderer.sendMessage(Component.text(attacker.getName() + "의 주손 아이템을 드롭시켰습니다!", NamedTextColor.GOLD));

        plunderer.getWorld().spawnParticle(Particle.CRIT,
                plunderer.getLocation().add(0, 1, 0), 10, 0.3, 0.3, 0.3, 0.1);
    }

    @Override
    public String[] getDescription() {
        // These lines are fixed text shown to the player and are not derived from the cooldown
        // values.
        return new String[]{
                "§e§l능력명: 약탈자(Rank: SS)",
                "§f- 철괴(30초): 능력을 사용하고 본인을 8초 내에 타격한 상대가 들고 있던 아이템을 드롭하게 만듭니다.",
                "§f- 금괴(30초): 근처 플레이어의 인벤토리를 열어볼 수 있습니다. 그 인벤토리의 아이템을 뺏어올 수 있습니다."
        };
    }
}
