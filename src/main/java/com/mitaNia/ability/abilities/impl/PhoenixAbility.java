/*
 * Gives the player a burst of six fireballs, an area ignite, and a passive one-time revive. The
 * revive is tracked in two UUID sets: canRevive holds players with an unused charge, and
 * inReviveWait holds players whose revival is scheduled. applyPassive grants the charge and
 * removePassive clears both sets. handleDeath is the entry point other code calls on death; it
 * consumes the charge, starts a 10-second countdown, and restores the saved inventory, armor and
 * full health when a repeating task finds the player online.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class PhoenixAbility extends Ability {

    private final MitaNiaAbility plugin;
    // 부활 가능한 플레이어
    private final Set<UUID> canRevive = new HashSet<>();
    // 부활 대기 중 플레이어
    private final Set<UUID> inReviveWait = new HashSet<>();

    public PhoenixAbility(MitaNiaAbility plugin) {
        super("phoenix", "불사조", AbilityRank.S, 300, 400);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

        // Fireball idx is scheduled after idx * 2 ticks, so the six shots go out at ticks 0, 2, 4,
        // 6, 8 and 10.
        for (int i = 0; i < 6; i++) {
            final int idx = i;
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!player.isOnline()) return;
                // Position and direction are read again for each shot, so the volley follows where
                // the player is aiming as it fires.
                Location eyeLoc = player.getEyeLocation();
                Vector dir = eyeLoc.getDirection().normalize();
                Location spawnLoc = eyeLoc.clone().add(dir.clone().multiply(1.5));

                Fireball fireball = player.getWorld().spawn(spawnLoc, Fireball.class);
                fireball.setShooter(player);
                // spawnLoc was built from a clone, so scaling dir here changes only the direction
                // handed to the fireball.
                fireball.setDirection(dir.multiply(2.0));
                fireball.setIsIncendiary(true);
                // Each fireball explodes with power 2.5 and sets fires.
                fireball.setYield(2.5f);

                player.getWorld().spawnParticle(Particle.FLAME,
                        spawnLoc, 5, 0.1, 0.1, 0.1, 0.05);
            }, idx * 2L); // 0.1초(2틱) 간격
        }
        // This message goes out when the ability is used, before any of the scheduled fireballs
        // have spawned.
        player.sendMessage(Component.text("가스트 화염구 6발을 발사합니다!", NamedTextColor.RED));
    }

    @Override
    public void onGoldUse(Player player) {
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);

        // 주변 7블록 모든 대상에게 화염
        for (Entity e : player.getNearbyEntities(7, 7, 7)) {
            // The search box reaches 7 blocks each way around the player; only living entities
            // other than the user are set on fire, for 100 ticks.
            if (e instanceof LivingEntity living && !e.equals(player)) {
                living.setFireTicks(100); // 5초
            }
        }
        player.getWorld().spawnParticle(Particle.FLAME,
                player.getLocation().add(0, 1, 0), 50, 1.5, 1.0, 1.5, 0.1);
        player.sendMessage(Component.text("주변 모든 대상에게 화염을 붙였습니다!", NamedTextColor.RED));
    }

    @Override
    public void applyPassive(Player player) {
        // 부활 1회 기회 부여
        canRevive.add(player.getUniqueId());
        // A new call only re-adds the same UUID, so the charge never stacks above one.
        player.sendMessage(Component.text("패시브: 게임 중 한 번 부활할 수 있습니다.", NamedTextColor.GOLD));
    }

    @Override
    public void removePassive(Player player) {
        // Both the charge and any pending wait flag are dropped.
        canRevive.remove(player.getUniqueId());
        inReviveWait.remove(player.getUniqueId());
    }

    /**
     * 사망 처리 - drops 리스트를 비워서 아이템 드랍 방지
     */
    public boolean handleDeath(Player player, List<ItemStack> drops) {
        UUID uuid = player.getUniqueId();
        // Outside a running game, death is left to normal handling and the charge is kept.
        if (!plugin.getSettingsManager().isGame()) return false;
        // A second death during the wait neither uses a charge nor schedules a second revival.
        if (inReviveWait.contains(uuid)) return false;

        if (canRevive.contains(uuid)) {
            // The charge is used up here, before the wait. If the player leaves during the
            // countdown, the revive waits for their return.
            canRevive.remove(uuid);
            inReviveWait.add(uuid);
            // Clearing the caller's drop list keeps the items from dropping; the same items are
            // restored from the inventory copy below.
            drops.clear(); // 아이템 드랍 방지

            // 10초 카운트다운
            for (int sec = 10; sec >= 1; sec--) {
                final int s = sec;
                // Delay (10 - sec) * 20 sends "10" at tick 0, "9" at tick 20 and "1" at tick 180,
                // one second apart.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (player.isOnline()) {
                        player.sendMessage(Component.text(s + "초 후에 부활합니다.", NamedTextColor.GOLD));
                    }
                }, (10 - sec) * 20L);
            }

            // 저장된 인벤토리 백업
            ItemStack[] savedInventory = player.getInventory().getContents().clone();
            // Contents and armor are copied at the moment of death, and these copies are what the
            // player gets back.
            ItemStack[] savedArmor = player.getInventory().getArmorContents().clone();

            Bukkit.getScheduler().runTaskTimer(plugin, task -> {
                // A player who left is revived, with the saved items, once back online, checked
                // every second.
                Player current = Bukkit.getPlayer(uuid);
                if (current == null) return;
                // The task cancels on its first run with the player online, so the revival happens
                // only once.
                task.cancel();

                // 서바이벌 모드로 복귀
                current.setGameMode(GameMode.SURVIVAL);
                // 인벤토리 복구
                current.getInventory().setContents(savedInventory);
                current.getInventory().setArmorContents(savedArmor);
                // 체력 풀
                current.setHealth(current.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());

                // The wait flag is cleared only after inventory and health are restored, so
                // isInReviveWait stays true for the whole gap.
                inReviveWait.remove(uuid);

                // 10초 화염저항
                current.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 200, 0, false, false, true));

                // 부활 파티클
                current.getWorld().spawnParticle(Particle.FLAME,
                        current.getLocation().add(0, 1, 0), 60, 0.5, 1.0, 0.5, 0.1);

                // 부활 타이틀
                Title reviveTitle = Title.title(
                        Component.text("🔥 부활! 🔥", NamedTextColor.GOLD),
                        Component.text("불사조처럼 다시 일어납니다!", NamedTextColor.RED),
                        Title.Times.times(Duration.ofMillis(300), Duration.ofMillis(2500), Duration.ofMillis(500))
                );
                // The title fades in over 300 ms, stays for 2500 ms and fades out over 500 ms.
                current.showTitle(reviveTitle);

                // Every online player is told of the revival.
                Bukkit.broadcast(Component.text("[불사조] " + current.getName() + "이(가) 부활했습니다!", NamedTextColor.GOLD));
            }, 200L, 20L); // 10초 후

            // A true result tells the caller that a revival has been scheduled.
            return true; // 부활 예약됨
        }

        // Reached when the game is running but no charge is left.
        return false;
    }

    /**
     * Lets other code tell a player who is waiting to revive from one who is really dead.
     */
    public boolean isInReviveWait(UUID uuid) { return inReviveWait.contains(uuid); }

    @Override
    public String[] getDescription() {
        return new String[]{
                "§e§l능력명: 불사조(Rank: S)",
                "§f- 철괴(15초): 바라보는 방향으로 빠른 속도로 화염구를 6발 발사합니다.",
                "§f- 금괴(20초): 주변 플레이어에게 화염을 붙입니다.",
                "§f- 패시브: 죽으면 한 번 부활할 수 있습니다."
        };
    }
}
