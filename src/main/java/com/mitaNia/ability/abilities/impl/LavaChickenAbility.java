/*
 * Gives a player a fire-resistance passive and two abilities. The iron use ray-traces 30 blocks
 * for a living target and sets it on fire, charging the cooldown only on a hit. The gold use
 * spawns five named chickens and runs a 10-tick timer. Each run turns a chicken's own block into
 * lava when the block below is solid, and records the spot with an expiry time in the static
 * lavaLocations map. A separate task 300 ticks later stops the timer, removes the chickens and
 * clears recorded lava whose expiry has passed.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.RayTraceResult;

public class LavaChickenAbility extends Ability {

	private final MitaNiaAbility plugin;
	// 용암을 설치한 위치 (나중에 제거하기 위해)
	public static final Map<Location, Long> lavaLocations = new HashMap<>();

	public LavaChickenAbility(MitaNiaAbility plugin) {
		super(
				"lavachicken",
				"라바치킨",
				AbilityRank.C,
				400,   // 철괴: 20초
				800   // 금괴: 40초
		);
		this.plugin = plugin;
	}

	@Override
	public void onIronUse(Player player) {
		// (1) 시선 방향 30블록 레이캐스팅: 플레이어 본인 제외, LivingEntity 대상
		RayTraceResult ray = player.getWorld().rayTraceEntities(
				player.getEyeLocation(),
				player.getEyeLocation().getDirection(),
				30.0,
				e -> e instanceof LivingEntity && !e.getUniqueId().equals(player.getUniqueId())
		);

		// On a miss no cooldown is set, so the player can try again at once; the instanceof check
		// also guards the cast.
		if (ray != null && ray.getHitEntity() instanceof LivingEntity) {
			LivingEntity target = (LivingEntity) ray.getHitEntity();

			plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

			// (2) 대상 불 붙이기 (7초 → ticks = 140)
			target.setFireTicks(140);
			player.sendMessage(Component.text("대상에게 불을 붙였습니다!", NamedTextColor.GOLD));
			player.getWorld().spawnParticle(
					Particle.FLAME,
					target.getLocation().add(0, 1, 0),
					20, 0.3, 0.5, 0.3, 0.05
			);
		} else {
			player.sendMessage(Component.text("대상을 찾을 수 없습니다.", NamedTextColor.RED));
		}
	}

	@Override
	public void onGoldUse(Player player) {
		plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);

		Location loc = player.getLocation();
		World world = loc.getWorld();
		List<Chicken> spawnedChickens = new ArrayList<>();
		List<BukkitTask> lavaTasks = new ArrayList<>();

		// (1) 라바치킨 5마리 소환 (주변 2블록 범위 안)
		for (int i = 0; i < 5; i++) {
			// Math.random() - 0.5 lies in [-0.5, 0.5), and times 4 gives an offset in [-2, 2) on X
			// and Z, at the player's own height.
			Location spawnLoc = loc.clone().add(
					(Math.random() - 0.5) * 4, // X: -2~+2
					0,
					(Math.random() - 0.5) * 4  // Z: -2~+2
			);

			Chicken chicken = (Chicken) world.spawnEntity(spawnLoc, EntityType.CHICKEN);
			chicken.customName(Component.text("라바치킨", NamedTextColor.RED));
			chicken.setCustomNameVisible(true);
			// 화염저항 부여 (용암 데미지 면역)
			chicken.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 20 * 15, 0, false, false, false));
			spawnedChickens.add(chicken);
		}

		player.sendMessage(Component.text("라바치킨 5마리를 소환했습니다!", NamedTextColor.GOLD));

		// (2) 소환된 닭들이 15초(300틱) 동안 움직이며 바닥에 용암 설치
		final int durationTicks = 15 * 20;
		// elapsedTicks is an array so the lambda can change it; it adds 10 per run, reading 10 on
		// the run at tick 0, so it reaches 300 on the run at tick 290.
		final int[] elapsedTicks = {0};
		// 0.5초(10틱)마다 처리
		BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
			elapsedTicks[0] += 10;

			// 각 닭마다 현재 위치 아래 블록이 고체 블록일 경우, 그 자리를 LAVA로 설정
			for (Chicken chicken : spawnedChickens) {
				// Chickens that died or were removed are skipped.
				if (!chicken.isValid()) continue;

				Location cLoc = chicken.getLocation();
				Location below = cLoc.clone().subtract(0, 1, 0);
				// Lava replaces the chicken's own block, not the solid block beneath it; the
				// expiry is 15 * 20 * 50 = 15000 ms after placement, counting one tick as 50 ms.
				if (below.getBlock().getType().isSolid()) {
					// 용암 블록 설치
					cLoc.getBlock().setType(Material.LAVA);
					// 만료 시각 기록 (15초 후)
					lavaLocations.put(cLoc.clone(), System.currentTimeMillis() + (15 * 20L * 50L));
				}
			}

			// duration이 지나면 닭 제거
			if (elapsedTicks[0] >= durationTicks) {
				// Once 300 ticks are counted the chickens are removed here, before the cleanup
				// task checks them again.
				for (Chicken c : spawnedChickens) {
					if (c.isValid()) {
						c.remove();
					}
				}
			}
		}, 0L, 10L); // 0틱 후 시작, 10틱마다 실행

		// (3) 15초 후 태스크 종료, 닭 제거, 만료된 용암 제거
		Bukkit.getScheduler().runTaskLater(plugin, () -> {
			// Until this cancel, the timer keeps running even after the chickens are gone.
			task.cancel();
			for (Chicken c : spawnedChickens) {
				if (c.isValid()) {
					c.remove();
				}
			}
			// The loop walks a copy of the keys so entries can be removed during it. Only entries
			// whose expiry has passed are cleared; an entry not yet due stays in the map until a
			// later cleanup finds it expired.
			for (Location l : new ArrayList<>(lavaLocations.keySet())) {
				if (System.currentTimeMillis() > lavaLocations.get(l)) {
					// The block is cleared only if it is still lava, so a block changed in the
					// meantime is left alone.
					if (l.getBlock().getType() == Material.LAVA) {
						l.getBlock().setType(Material.AIR);
					}
					lavaLocations.remove(l);
				}
			}
		}, durationTicks);
	}

	@Override
	public void applyPassive(Player player) {
		// A duration of Integer.MAX_VALUE ticks acts as permanent, with no particles or icon
		// shown.
		player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, false, false, false));
		player.sendMessage(Component.text("패시브: 화염 저항이 부여되었습니다.", NamedTextColor.GOLD));
	}

	@Override
	public void removePassive(Player player) {
		// This removes every fire resistance effect on the player, whatever its source.
		player.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
	}

	@Override
	public String[] getDescription() {
		return new String[]{
				"§e§l능력명: 라바치킨(Rank: C)",
				"§f- 철괴(20초): 7초 동안 바라보는 대상에게 불을 붙입니다.",
				"§f- 금괴(40초): 본인 위치에 용암을 낳는 닭을 5마리 소환합니다.",
				"§f- 패시브: 불 대미지에 면역이 됩니다."
		};
	}
}
