/*
 * Runs two timed abilities on the server scheduler. The iron use starts a 2-tick repeating task
 * that removes one random block per run from a sphere around where the player stood. That block is
 * never air or bedrock. The task then hands the collected stacks to shootCollected, which fires
 * one small fireball per stack. The gold use shows a five-step countdown, then startKirbyRhythm
 * schedules seven JUMP cues; the jump hook onPlayerJump scores against the open window, and
 * endRhythmGame clears the per-player state and grants buffs. All rhythm state lives in maps keyed
 * by player UUID.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class KirbyAbility extends Ability {

	private final MitaNiaAbility plugin;

	// 점프 게임 상태 관리
	public static final Map<UUID, Boolean> jumpWindowActive = new HashMap<>();
	/**
	 * This map and jumpWindowActive above are static and public, so one game state per UUID is
	 * shared by every instance; a missing key reads as false through getOrDefault.
	 */
	public static final Map<UUID, Boolean> rhythmGameActive = new HashMap<>();
	/**
	 * Score is kept in half points: a hit adds 2 and a miss subtracts 1, so a stored 7 means 3.5
	 * points.
	 */
	private final Map<UUID, Integer> rhythmScore = new HashMap<>();

	public KirbyAbility(MitaNiaAbility plugin) {
		super(
				"kirby",
				"별의커비",
				AbilityRank.B,
				400,  // 철괴: 20초
				600    // 금괴: 30초
		);
		this.plugin = plugin;
	}

	@Override
	public void onIronUse(Player player) {
		// The cooldown is set before any work, so it applies even when no block ends up collected.
		plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

		// The centre is captured once; the sphere stays at the starting spot even if the player
		// moves away.
		Location center = player.getLocation();
		int radius = 7;
		List<ItemStack> collectedItems = new ArrayList<>();

		player.sendMessage(Component.text("2초 동안 주변 블록을 빨아들입니다!", NamedTextColor.AQUA));
		center.getWorld().spawnParticle(Particle.CLOUD, center.clone().add(0, 1, 0), 20, 1, 1, 1, 0.05);

		// 0.1초(2틱)마다 블록 수집 (총 40회)
		final int[] runs = {0};
		// Runs 1 to 40 each try to remove one block at ticks 0, 2, ..., 78; run 41 at tick 80
		// cancels the timer and fires.
		Bukkit.getScheduler().runTaskTimer(plugin, task -> {
			runs[0]++;

			// 40회 수집 후 종료
			if (runs[0] > 40) {
				task.cancel();
				shootCollected(player, collectedItems);
				return;
			}

			// 매 0.1초마다 해당 범위에서 블록 하나씩 선택 후 완전 제거
			List<Block> candidates = new ArrayList<>();
			// Scans the 15 by 15 by 15 cube and keeps points within distance 7 of the centre; for
			// example (7,0,0) passes with 49 <= 49, while (5,5,1) fails with 51.
			for (int x = -radius; x <= radius; x++) {
				for (int y = -radius; y <= radius; y++) {
					for (int z = -radius; z <= radius; z++) {
						if (x * x + y * y + z * z <= radius * radius) {
							Block b = center.getWorld().getBlockAt(
									center.getBlockX() + x,
									center.getBlockY() + y,
									center.getBlockZ() + z
							);
							if (!b.getType().isAir() && b.getType() != Material.BEDROCK) {
								candidates.add(b);
							}
						}
					}
				}
			}

			if (!candidates.isEmpty()) {
				Block chosen = candidates.get(new Random().nextInt(candidates.size()));
				// Only the block type is recorded and the block is set to air, so the world drops
				// no item; each recorded stack later becomes one fireball.
				ItemStack drop = new ItemStack(chosen.getType(), 1);
				collectedItems.add(drop);
				chosen.setType(Material.AIR);
				// 빨아들이는 구름 파티클
				center.getWorld().spawnParticle(Particle.CLOUD,
						chosen.getLocation().add(0.5, 0.5, 0.5),
						3, 0.1, 0.1, 0.1, 0.02);
			}
		}, 0L, 2L); // 0틱 후 시작, 2틱 (0.1초) 간격
	}

	private void shootCollected(Player player, List<ItemStack> items) {
		if (items.isEmpty()) {
			player.sendMessage(Component.text("빨아들인 블록이 없습니다.", NamedTextColor.GRAY));
			return;
		}

		player.sendMessage(Component.text("빨아들인 " + items.size() + "개 블록을 화염구로 발사합니다!", NamedTextColor.AQUA));

		// Fireball i is scheduled i ticks later, so 12 stacks come out one per tick over ticks 0
		// to 11, each aimed where the player is looking at that moment.
		for (int i = 0; i < items.size(); i++) {
			Bukkit.getScheduler().runTaskLater(plugin, () -> {
				if (!player.isOnline()) return;

				Location eye = player.getEyeLocation();
				Vector dir = eye.getDirection().normalize();

				// The fireball spawns 1.5 blocks ahead of the eyes so it does not start inside the
				// shooter, and its direction is the normalised look vector scaled by 2.5.
				SmallFireball fb = player.getWorld().spawn(
						eye.clone().add(dir.clone().multiply(1.5)),
						SmallFireball.class
				);
				fb.setShooter(player);
				fb.setDirection(dir.multiply(2.5));
				fb.setIsIncendiary(true);
				fb.setYield(1.5f);
			}, i);
		}
	}

	@Override
	public void onGoldUse(Player player) {
		plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);

		UUID uuid = player.getUniqueId();
		player.sendMessage(Component.text("5초 후 리듬게임이 시작됩니다!", NamedTextColor.GREEN));

		// 5초 카운트다운 (1초 간격) → 5,4,3,2,1
		for (int i = 5; i >= 1; i--) {
			// Titles 5 down to 1 land at ticks 0, 20, 40, 60 and 80; the game start at tick 100
			// comes after the last title.
			final int num = i;
			Bukkit.getScheduler().runTaskLater(plugin, () -> {
				if (!player.isOnline()) return;
				Title t = Title.title(
						Component.text(String.valueOf(num), NamedTextColor.YELLOW),
						Component.empty(),
						Title.Times.times(Duration.ZERO, Duration.ofMillis(800), Duration.ofMillis(200))
				);
				player.showTitle(t);
			}, (5 - num) * 20); // 0초, 1초, 2초, 3초, 4초 지연
		}

		// 5초 후 리듬게임 시작
		Bukkit.getScheduler().runTaskLater(plugin, () -> {
			if (!player.isOnline()) return;
			startKirbyRhythm(player, uuid);
		}, 100L); // 5초 지연 = 100틱
	}

	/**
	 * 별의커비 리듬게임
	 */
	private void startKirbyRhythm(Player player, UUID uuid) {
		// State is set before any cue is scheduled, so a jump before the first window already
		// counts as a miss.
		rhythmGameActive.put(uuid, true);
		jumpWindowActive.put(uuid, false);
		rhythmScore.put(uuid, 0);

		// 10~24틱 지연으로 7개 간격 생성
		int[] delays = generateDelays(7);
		int[] cumulative = new int[1];

		for (int i = 0; i < 7; i++) {
			final int idx = i;
			// Cue times are running sums of the gaps; gaps 12, 20 and 15 place the first cues at
			// ticks 12, 32 and 47.
			cumulative[0] += delays[i];
			final int delay = cumulative[0];

			Bukkit.getScheduler().runTaskLater(plugin, () -> {
				// Each cue checks that the game is still active, so cues after the game has ended
				// do nothing.
				if (!player.isOnline() || !rhythmGameActive.getOrDefault(uuid, false)) {
					// A player who left before the last cue has the game ended all the same.
					if (idx == 6) rhythmGameActive.remove(uuid);
					return;
				}

				// JUMP 글씨(AQUA) 0.8초
				Title jump = Title.title(
						Component.text("JUMP", NamedTextColor.AQUA),
						Component.text("액션바: 현재 점수 확인", NamedTextColor.GRAY),
						Title.Times.times(Duration.ZERO, Duration.ofMillis(800), Duration.ofMillis(200))
				);
				player.showTitle(jump);

				// 점프 윈도우 활성화
				jumpWindowActive.put(uuid, true);

				// 액션바에 점수 표시 (score/2로 반 단위)
				int scoreHalf = rhythmScore.getOrDefault(uuid, 0);
				player.sendActionBar(Component.text("점수: " + formatScore(scoreHalf), NamedTextColor.GOLD));

				// 1초(=20틱) 후 윈도우 닫힘, unless the next cue has opened its own window by then
				Bukkit.getScheduler().runTaskLater(plugin, () -> {
					// If the next gap is 20 ticks or less, the next cue has reopened the window by
					// the time this close runs, so the close is skipped; for example a next gap of
					// 15 would otherwise shut the new window after 5 ticks.
					if (idx == 6 || delays[idx + 1] > 20) jumpWindowActive.put(uuid, false);
				}, 20L);

				// 마지막 JUMP 이후 1.5초(30틱) 후 게임 종료
				if (idx == 6) {
					// The game ends 30 ticks after the last cue, once its 20-tick window has
					// closed.
					Bukkit.getScheduler().runTaskLater(plugin, () -> endRhythmGame(player, uuid), 30L);
				}
			}, delay);
		}
	}

	private void endRhythmGame(Player player, UUID uuid) {
		rhythmGameActive.remove(uuid);
		jumpWindowActive.remove(uuid);

		// remove returns null when no score was stored, which counts as zero.
		Integer scoreRaw = rhythmScore.remove(uuid);
		int scoreHalf = (scoreRaw != null) ? scoreRaw : 0;

		// The threshold is 5 half points, that is 2.5 points; three hits and one miss give 6 - 1 =
		// 5 and pass.
		if (scoreHalf >= 5) {
			// 2.5점 이상 (scoreHalf >= 5)
			player.sendMessage(Component.text("리듬게임 성공! 다양한 버프를 받습니다!", NamedTextColor.GREEN));
			// Each buff lasts 400 ticks; amplifier 2 gives level III and amplifier 1 gives level
			// II.
			player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 20 * 20, 2, false, true, true));
			player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 20 * 20, 1, false, true, true));
			player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 20 * 20, 1, false, true, true));
			player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 20 * 20, 1, false, true, true));
		} else {
			player.sendMessage(Component.text("리듬게임 실패. (점수: " + formatScore(scoreHalf) + ")", NamedTextColor.RED));
		}
	}

	/**
	 * 플레이어 점프 시 호출
	 */
	public void onPlayerJump(Player player) {
		UUID uuid = player.getUniqueId();

		// Jumps outside a running game are ignored and cost nothing.
		if (!rhythmGameActive.getOrDefault(uuid, false)) return;

		if (jumpWindowActive.getOrDefault(uuid, false)) {
			// 성공 +1점
			jumpWindowActive.put(uuid, false);
			rhythmScore.merge(uuid, 2, Integer::sum);  // 2 = 1점, 1 = 0.5점
			player.sendMessage(Component.text("성공! +1점", NamedTextColor.GREEN));
		} else {
			// 실패 -0.5점
			rhythmScore.merge(uuid, -1, Integer::sum); // -0.5점
			player.sendMessage(Component.text("오타이밍! -0.5점", NamedTextColor.RED));
		}

		// 현재 점수를 액션바에 즉시 업데이트
		int scoreHalf = rhythmScore.getOrDefault(uuid, 0);
		player.sendActionBar(Component.text("점수: " + formatScore(scoreHalf), NamedTextColor.GOLD));
	}

	/**
	 * 점수를 score/2 형태로 반 단위 표시 (예: score=7 → "3.5", score=6 → "3")
	 */
	private String formatScore(int scoreHalf) {
		// Even values divide exactly, so 6 gives "3" and -4 gives "-2"; for odd -3, -3 / 2
		// truncates to -1 and "-1.5" comes out without the extra sign.
		if (scoreHalf % 2 == 0) {
			return String.valueOf(scoreHalf / 2);
		} else {
			// -1 / 2 는 0 이므로 부호를 따로 붙임
			return (scoreHalf < 0 && scoreHalf / 2 == 0 ? "-" : "") + (scoreHalf / 2) + ".5";
		}
	}

	/**
	 * 10~24틱 범위로 간격 생성
	 */
	private int[] generateDelays(int count) {
		Random rand = new Random();
		int[] delays = new int[count];
		for (int i = 0; i < count; i++) {
			// nextInt(15) yields 0 to 14, so each gap is 10 to 24 ticks.
			delays[i] = 10 + rand.nextInt(15);
		}
		return delays;
	}

	@Override
	public String[] getDescription() {
		return new String[]{
				"§e§l능력명: 별의커비(Rank: B)",
				"§f- 철괴(20초): 근처 블록을 빨아들여 아이템화한 후에 화염구의 형태로 발사합니다.",
				"§f- 금괴(30초): 리듬게임을 시작합니다. JUMP 글씨가 뜰 때 점프하면 점수가 올라가고, 4점 이상 받으면 다양한 버프를 20초동안 받습니다."
		};
	}
}
