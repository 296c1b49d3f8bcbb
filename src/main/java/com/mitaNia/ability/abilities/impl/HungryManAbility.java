/*
 * Lets a player trade hunger for stored charge and then spend that charge on one buff picked from
 * a nine-slot menu. The iron action takes 6 food points and adds one charge to the player's count
 * in reserve. The gold action opens a chest menu and records that exact inventory in openGuis. A
 * click listener outside this class must send clicks to handleGuiClick, which acts only on the
 * recorded inventory. It closes the menu, applies the chosen buff scaled by the charge, and then
 * resets the charge to zero, except for the glow choice. Charges and open menus are held in memory
 * per player UUID.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class HungryManAbility extends Ability {

    private final MitaNiaAbility plugin;
    // 비량 저장 (UUID → 충전 수)
    private final Map<UUID, Integer> reserve = new HashMap<>();
    // GUI가 열린 상태 추적
    private final Map<UUID, Inventory> openGuis = new HashMap<>();

    public HungryManAbility(MitaNiaAbility plugin) {
        super("hungryman", "굶주린 자", AbilityRank.S, 100, 400);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        // The food check runs before the cooldown is set, so a refused use with less than 6 food
        // costs neither cooldown nor food. At exactly 6 food the use goes through and food drops
        // to 0.
        int food = player.getFoodLevel();
        if (food < 6) {
            player.sendMessage(Component.text("배고픔 수치가 6 미만이어서 사용할 수 없습니다.", NamedTextColor.RED));
            return;
        }

        // 쿨타임 먼저 설정
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

        // 배고픔 수치 3칸(6포인트) 소모
        player.setFoodLevel(food - 6);

        // 비량 +1
        int r = reserve.merge(player.getUniqueId(), 1, Integer::sum);
        // merge creates the entry at 1 on the first use and returns the new total after that, so
        // two uses in a row report 1 and then 2.
        player.sendMessage(Component.text("비량: " + r, NamedTextColor.YELLOW));

        // 파티클 효과
        player.getWorld().spawnParticle(Particle.GUST_EMITTER_SMALL,
                player.getLocation().add(0, 1, 0), 5, 0.2, 0.3, 0.2, 0);
    }

    @Override
    public void onGoldUse(Player player) {
        // The cooldown is applied when the menu opens, whether or not a buff is picked afterwards.
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);
        openBuffGui(player);
    }

    // 버프 GUI 열기
    private void openBuffGui(Player player) {
        // The charge is read once for the title, so the number shown does not change while the
        // menu stays open.
        int r = reserve.getOrDefault(player.getUniqueId(), 0);

        Inventory gui = Bukkit.createInventory(null, 9,
                Component.text("버프 선택 (비량: " + r + ")", NamedTextColor.GOLD));

        // 각 슬롯에 아이템 배치
        gui.setItem(0, makeItem(Material.RED_BED, "§c체력",
                "§7비량×0.5칸 흡수 (3분)"));
        gui.setItem(1, makeItem(Material.SHIELD, "§9방어",
                "§7비량×1.5초 저항 3"));
        gui.setItem(2, makeItem(Material.IRON_SWORD, "§e공격",
                "§7비량×1.2초 힘 2"));
        gui.setItem(3, makeItem(Material.LEATHER_BOOTS, "§a신속",
                "§7비량×0.5레벨 신속 (1분)"));
        gui.setItem(4, makeItem(Material.FEATHER, "§b도약",
                "§7비량×3초 점프강화 5"));
        gui.setItem(5, makeItem(Material.GLOWSTONE_DUST, "§f발광",
                "§7비량 1 소모 → 모두에게 발광 10초"));
        gui.setItem(6, makeItem(Material.IRON_PICKAXE, "§6채굴",
                "§7비량×1레벨 성급함 (2분)"));
        gui.setItem(7, makeItem(Material.GOLDEN_APPLE, "§c재생",
                "§7비량×0.3초 재생 2"));
        gui.setItem(8, makeItem(Material.PRISMARINE_SHARD, "§3수중",
                "§7비량×2초 전달체의 힘 5 & 돌고래의 가호 5"));

        player.openInventory(gui);
        // The inventory is recorded after opening so that handleGuiClick and isGuiOpen can compare
        // clicks against this exact instance. Opening the menu again replaces the earlier entry.
        openGuis.put(player.getUniqueId(), gui);
    }

    // GUI 아이템 생성 도우미
    private ItemStack makeItem(Material mat, String name, String lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(name));
        meta.lore(List.of(Component.text(lore)));
        item.setItemMeta(meta);
        return item;
    }

    // GUI 클릭 처리
    public void handleGuiClick(Player player, int slot, InventoryClickEvent event) {
        UUID uuid = player.getUniqueId();
        // Both guards must pass: the player needs a recorded menu, and the click must be in that
        // same inventory rather than in some other open inventory.
        if (!openGuis.containsKey(uuid)) return;
        if (!openGuis.get(uuid).equals(event.getInventory())) return;

        // Cancelling the click stops the menu icons from being taken or moved.
        event.setCancelled(true);

        int r = reserve.getOrDefault(uuid, 0);
        // With a charge of 0 or less, the click is still cancelled but only closes the menu.
        // Nothing is granted and nothing is reset.
        if (r <= 0) {
            player.sendMessage(Component.text("비량이 없습니다!", NamedTextColor.RED));
            player.closeInventory();
            openGuis.remove(uuid);
            return;
        }

        // GUI 닫기
        player.closeInventory();
        // The entry is dropped before any buff is applied, so a later click, even in the same
        // inventory, fails the guards above.
        openGuis.remove(uuid);

        switch (slot) {
            case 0: // 체력 - 흡수 (3분=3600tick)
                // amount works out equal to r, and the amplifier is amount / 4 truncated. For
                // example, r = 6 gives amount 6.0 and amplifier 1, while r = 3 gives amplifier 0.
                int ticks = 20 * 60 * 3;
                // 반하트 → 흡수 포인트: 비량×0.5칸 = 비량×1포인트
                double amount = r * 0.5 * 2;
                player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, ticks,
                        (int)(amount / 4), false, true, true));
                player.sendMessage(Component.text("흡수 +" + (r * 0.5) + "칸 (3분)", NamedTextColor.RED));
                break;

            case 1: // 방어 - 저항 3 (비량×1.5초=tick*20)
                // The duration is r × 1.5 seconds in ticks, truncated. For example, r = 4 gives
                // 120 ticks (6 seconds).
                int resTicks = (int)(r * 1.5 * 20);
                player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE,
                        resTicks, 2, false, true, true));
                player.sendMessage(Component.text("저항 3 (" + (r * 1.5) + "초)", NamedTextColor.BLUE));
                break;

            case 2: // 공격 - 힘 2 (비량×1.2초)
                int strTicks = (int)(r * 1.2 * 20);
                player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH,
                        strTicks, 1, false, true, true));
                player.sendMessage(Component.text("힘 2 (" + (r * 1.2) + "초)", NamedTextColor.YELLOW));
                break;

            case 3: // 신속 - 레벨 비량×0.5, 비량×20초
                // For r = 5, the level is 2, the amplifier is 1 and the duration is 2000 ticks.
                // Math.max keeps the amplifier at 0 when r is 1, 2 or 3, since the level is then 0
                // or 1.
                int speedLevel = (int)(r * 0.5);
                int speedAmp = Math.max(0, speedLevel - 1);
                int speedTicks = r * 20 * 20;
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,
                        speedTicks, speedAmp, false, true, true));
                player.sendMessage(Component.text("신속 " + speedLevel + " (" + (r * 20) + "초)", NamedTextColor.GREEN));
                break;

            case 4: // 도약 - 5칸(제한 없음), 비량×3초
                int jumpTicks = r * 3 * 20;
                player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST,
                        jumpTicks, 4, false, true, true)); // 점프 레벨 5 = amplifier 4
                player.sendMessage(Component.text("점프강화 5 (" + (r * 3) + "초)", NamedTextColor.AQUA));
                break;

            case 5: // 발광 - 비량 1 소모, 모두에게 10초
                if (r < 1) {
                    player.sendMessage(Component.text("비량 1이 필요합니다.", NamedTextColor.RED));
                    return;
                }
                // The glow choice keeps the rest of the charge: r = 5 leaves 4. Every other
                // successful slot resets the charge to 0 instead.
                reserve.put(uuid, r - 1); // 비량 1 소모 후 버프 적용
                // 다른 모든 플레이어에게 발광 부여
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (!p.equals(player)) {
                        p.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING,
                                200, 4, false, true, true)); // GLOWING 레벨 5 = amplifier 4
                    }
                }
                player.sendMessage(Component.text("모든 플레이어에게 발광을 부여했습니다! (비량 1 소모)", NamedTextColor.WHITE));
                return; // 아래 비량 초기화 건너뜀

            case 6: // 채굴 - 성급함, 레벨=비량, 2분=2400tick
                // r is at least 1 here because of the earlier check, so the amplifier level - 1 is
                // never negative. The cap holds it at 126 or less.
                int level = Math.min(r, 127);
                player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE,
                        2400, level - 1, false, true, true));
                player.sendMessage(Component.text("성급함 " + level + " (2분)", NamedTextColor.GOLD));
                break;

            case 7: // 재생 - 재생 2, 비량×0.3초
                // For example, r = 10 gives 60 ticks (3 seconds); any r of 3 or less truncates to
                // 0 or 1 tick.
                int regTicks = (int)(r * 0.3 * 20);
                player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION,
                        regTicks, 1, false, true, true));
                player.sendMessage(Component.text("재생 2 (" + (r * 0.3) + "초)", NamedTextColor.LIGHT_PURPLE));
                break;

            case 8: // 수중 - 전달체의 힘 5 + 돌고래의 가호 5, 비량×2초
                // Both water effects share this duration: r × 40 ticks.
                int waterTicks = r * 2 * 20;
                player.addPotionEffect(new PotionEffect(PotionEffectType.CONDUIT_POWER,
                        waterTicks, 4, false, true, true));
                player.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE,
                        waterTicks, 4, false, true, true));
                player.sendMessage(Component.text("전달체의 힘 5 & 돌고래의 가호 5 (" + (r * 2) + "초)", NamedTextColor.DARK_AQUA));
                break;

            default:
                // Any slot outside 0 to 8 returns here, skipping the reset and the particles. By
                // this point the menu has already been closed and its entry dropped.
                return;
        }

        // 버프 사용 후 비량 초기화
        reserve.put(uuid, 0);

        // 버프 사용 파티클
        player.getWorld().spawnParticle(Particle.EGG_CRACK,
                player.getLocation().add(0, 1, 0), 20, 0.3, 0.5, 0.3, 0.1);
    }

    /**
     * Returns true only when inv is the instance recorded for uuid. With no entry, inv is compared
     * against null and the result is false.
     */
    public boolean isGuiOpen(UUID uuid, Inventory inv) {
        return inv.equals(openGuis.get(uuid));
    }

    @Override
    public String[] getDescription() {
        return new String[]{
                "§e§l능력명: 굶주린 자(Rank: S)",
                "§f- 철괴(5초): 배고픔 수치를 깎고 비량을 1 만큼 추가합니다.",
                "§f- 금괴(20초): 버프 선택 창이 뜨고, 9개의 버튼 중 하나를 누르면 비량을 소모하여 버프를 받을 수 있습니다. 비량을 많이 축적했을수록 더 좋은 버프를 받을 수 있습니다."
        };
    }

}
