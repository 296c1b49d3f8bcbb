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
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Delegates iron and gold use to another ability picked at random per player; the delegate runs
 * against the same player, so its own cooldowns apply.
 */
public class JesterAbility extends Ability {

	private final MitaNiaAbility plugin;

	// 현재 플레이어별 “배정된” 능력
	private final Map<UUID, Ability> currentAbility = new HashMap<>();
	// 능력 변경 스케줄러
	private final Map<UUID, BukkitTask> rotationTasks = new HashMap<>();

	public JesterAbility(MitaNiaAbility plugin) {
		super(
				"jester",
				"어릿광대",
				AbilityRank.SS,
				0,                  // 아이언: 기본 0초 (배정된 능력에 따라 체감 쿨 달라짐)
				0                   // 골드: 기본 0초
		);
		this.plugin = plugin;
	}

	@Override
	public void onIronUse(Player player) {
		// No assignment exists before applyPassive or after removePassive, so use is refused with
		// a message instead of delegating.
		Ability delegate = currentAbility.get(player.getUniqueId());
		if (delegate == null) {
			player.sendMessage(Component.text("아직 능력이 배정되지 않았습니다. 잠시 기다리세요.", NamedTextColor.GRAY));
			return;
		}
		delegate.onIronUse(player);
	}

	@Override
	public void onGoldUse(Player player) {
		Ability delegate = currentAbility.get(player.getUniqueId());
		if (delegate == null) {
			player.sendMessage(Component.text("아직 능력이 배정되지 않았습니다. 잠시 기다리세요.", NamedTextColor.GRAY));
			return;
		}
		delegate.onGoldUse(player);
	}

	/**
	 * 어릿광대 능력 부여 시, 랜덤 능력을 배정하고
	 * 30초마다 재배정하도록 예약
	 */
	@Override
	public void applyPassive(Player player) {
		// (1) 첫 랜덤 배정
		assignRandom(player);

		// (2) 30초(600틱)마다 재배정
		startRotation(player);

		player.sendMessage(Component.text("패시브: 30초마다 랜덤 능력으로 바뀝니다.", NamedTextColor.LIGHT_PURPLE));
	}

	@Override
	public void removePassive(Player player) {
		UUID uuid = player.getUniqueId();
		// (1) 재배정 태스크 취소
		BukkitTask task = rotationTasks.remove(uuid);
		if (task != null) {
			task.cancel();
		}
		// (2) 배정 해제
		currentAbility.remove(uuid);
	}

	/**
	 * 전체 능력 중 (어릿광대 제외) 랜덤 한 개 골라 배정
	 */
	private void assignRandom(Player player) {
		UUID uuid = player.getUniqueId();
		// Copied into a new list so removeIf does not change the manager's collection.
		List<Ability> all = new ArrayList<>(plugin.getAbilityManager().getAllAbilities());
		// 어릿광대 자신은 후보에서 제외
		all.removeIf(a -> a instanceof JesterAbility);

		// If only Jester abilities exist, the previous assignment, if any, is kept unchanged.
		if (all.isEmpty()) return;

		// 랜덤 선택
		Ability chosen = all.get(new Random().nextInt(all.size()));
		currentAbility.put(uuid, chosen);

		// 변경 알림
		player.sendMessage(Component.text("§d§l[어릿광대] 능력이 바뀌었습니다: " + chosen.getKoreanName() + " (Rank: " + chosen.getRank().name() + ")"));
		for (String line : chosen.getDescription()) {
			player.sendMessage(Component.text(line).color(NamedTextColor.LIGHT_PURPLE));
		}
	}

	/**
	 * 30초마다 재배정 태스크 등록
	 */
	private void startRotation(Player player) {
		UUID uuid = player.getUniqueId();
		// The first reassignment comes 200 ticks after applyPassive, then every 600 ticks; the
		// assignment made at apply time covers the first 10 seconds.
		BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
			// 플레이어가 여전히 온라인인지 확인
			if (!player.isOnline()) return;
			assignRandom(player);
		}, 10*20L, 30*20L); // 10초(200틱) 뒤 시작, 이후 30초마다 (600틱)
		// A second applyPassive for the same player overwrites this entry, so only the newest task
		// can be cancelled by removePassive.
		rotationTasks.put(uuid, task);
	}

	/**
	 * 외부에서 현재 배정된 능력을 가져올 수 있도록 함
	 */
	public Ability getCurrentAbility(UUID uuid) {
		// Returns null for players with no active assignment.
		return currentAbility.get(uuid);
	}

	@Override
	public String[] getDescription() {
		return new String[]{
				"§e§l능력명: 어릿광대(Rank: SS)",
				"§f- 철괴(?초): 매번 다름",
				"§f- 금괴(?초): 매번 다름",
				"§f- 패시브: 30초마다 랜덤 능력으로 바뀝니다."
		};
	}
}
