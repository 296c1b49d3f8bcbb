package com.mitaNia.ability.abilities;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.impl.AntManAbility;
import com.mitaNia.ability.abilities.impl.BombMinerAbility;
import com.mitaNia.ability.abilities.impl.ChefAbility;
import com.mitaNia.ability.abilities.impl.DruidAbility;
import com.mitaNia.ability.abilities.impl.EggSteamerAbility;
import com.mitaNia.ability.abilities.impl.ElfAbility;
import com.mitaNia.ability.abilities.impl.FisherAbility;
import com.mitaNia.ability.abilities.impl.FlashAbility;
import com.mitaNia.ability.abilities.impl.FrogAbility;
import com.mitaNia.ability.abilities.impl.GiantAbility;
import com.mitaNia.ability.abilities.impl.GlassArtisanAbility;
import com.mitaNia.ability.abilities.impl.HedgehogAbility;
import com.mitaNia.ability.abilities.impl.HungryManAbility;
import com.mitaNia.ability.abilities.impl.IceMageAbility;
import com.mitaNia.ability.abilities.impl.JesterAbility;
import com.mitaNia.ability.abilities.impl.KirbyAbility;
import com.mitaNia.ability.abilities.impl.LavaChickenAbility;
import com.mitaNia.ability.abilities.impl.LoverAbility;
import com.mitaNia.ability.abilities.impl.MusicianAbility;
import com.mitaNia.ability.abilities.impl.NinjaAbility;
import com.mitaNia.ability.abilities.impl.OnePunchManAbility;
import com.mitaNia.ability.abilities.impl.PhoenixAbility;
import com.mitaNia.ability.abilities.impl.PlundererAbility;
import com.mitaNia.ability.abilities.impl.PokemonMasterAbility;
import com.mitaNia.ability.abilities.impl.SandHellAbility;
import com.mitaNia.ability.abilities.impl.SealMasterAbility;
import com.mitaNia.ability.abilities.impl.VampireAbility;
import com.mitaNia.ability.abilities.impl.WeatherChildAbility;
import com.mitaNia.ability.abilities.impl.WerewolfAbility;
import com.mitaNia.ability.abilities.impl.ZeusAbility;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * 능력 시스템 전체를 관리하는 핵심 매니저.
 *
 * 역할:
 *  - 능력 등록
 *  - 플레이어별 능력 보유 상태 저장
 *  - 쿨타임 관리 (만료 시각 타임스탬프 기반)
 *  - 능력 무작위 선정 (rollAbility) 및 타이틀 애니메이션
 *  - 액션바(ActionBar) 쿨타임 표시 태스크
 *  - 시일(봉인) 상태 관리
 *
 * 쿨타임 만료는 별도 스케줄러 태스크 없이 System.currentTimeMillis() 타임스탬프 비교로 처리한다.
 */
public class AbilityManager {

    /**
     * Owning plugin, used for scheduling the action bar, seal and roll tasks.
     */
    private final MitaNiaAbility plugin;

    // ── 등록된 능력 목록 ─────────────────────────────────────────────

    /** 시스템에 등록된 모든 능력 객체 목록 */
    private final List<Ability> allAbilities = new ArrayList<>();

    // ── 플레이어별 상태 ──────────────────────────────────────────────

    /** 플레이어 UUID → 현재 보유 능력 */
    private final Map<UUID, Ability> playerAbilities = new HashMap<>();

    /**
     * 철괴 쿨타임 만료 시각.
     * Map 에 키가 없거나 현재 시각보다 이르면 → 사용 가능
     */
    private final Map<UUID, Long> ironCooldowns = new HashMap<>();

    /** 금괴 쿨타임 만료 시각 */
    private final Map<UUID, Long> goldCooldowns = new HashMap<>();

    /** 다이아(궁극기) 쿨타임 만료 시각 */
    private final Map<UUID, Long> ultimateCooldowns = new HashMap<>();

    /**
     * 시일 상태: 플레이어 UUID → 시일이 풀리는 시각(ms).
     */
    private final Map<UUID, Long> sealedPlayers = new HashMap<>();

    // ── ActionBar 태스크 ─────────────────────────────────────────────

    /** 매 4틱(0.2초)마다 ActionBar를 갱신하는 태스크 */
    private BukkitTask actionBarTask;

    /**
     * Abilities are registered before the task starts, so the first tick already sees the full
     * list.
     */
    public AbilityManager(MitaNiaAbility plugin) {
        this.plugin = plugin;
        registerAbilities();
        startActionBarTask();
    }

    // ─────────────────────────────────────────────────────────────────
    // 초기화
    // ─────────────────────────────────────────────────────────────────

    /**
     * 전체 능력을 인스턴스화하여 등록한다.
     * 새 능력을 추가할 때 이 메서드에만 한 줄 추가하면 된다.
     */
    private void registerAbilities() {
        // Order here is the order of getAllAbilities and of getAbilityById matches; the first id
        // match wins.
        allAbilities.add(new NinjaAbility(plugin));
        allAbilities.add(new ZeusAbility(plugin));
        allAbilities.add(new FisherAbility(plugin));
        allAbilities.add(new OnePunchManAbility(plugin));
        allAbilities.add(new FrogAbility(plugin));

        allAbilities.add(new VampireAbility(plugin));
        allAbilities.add(new LavaChickenAbility(plugin));
        allAbilities.add(new LoverAbility(plugin));
        allAbilities.add(new ElfAbility(plugin));
        allAbilities.add(new BombMinerAbility(plugin));

        allAbilities.add(new HungryManAbility(plugin));
        allAbilities.add(new HedgehogAbility(plugin));
        allAbilities.add(new SealMasterAbility(plugin));
        allAbilities.add(new SandHellAbility(plugin));
        allAbilities.add(new PhoenixAbility(plugin));

        allAbilities.add(new GiantAbility(plugin));
        allAbilities.add(new DruidAbility(plugin));
        allAbilities.add(new WerewolfAbility(plugin));
        allAbilities.add(new PlundererAbility(plugin));
        allAbilities.add(new IceMageAbility(plugin));

        allAbilities.add(new ChefAbility(plugin));
        allAbilities.add(new GlassArtisanAbility(plugin));
        allAbilities.add(new JesterAbility(plugin));
        allAbilities.add(new MusicianAbility(plugin));
        allAbilities.add(new FlashAbility(plugin));

        allAbilities.add(new AntManAbility(plugin));
        allAbilities.add(new WeatherChildAbility(plugin));
        allAbilities.add(new PokemonMasterAbility(plugin));
        allAbilities.add(new EggSteamerAbility(plugin));
        allAbilities.add(new KirbyAbility(plugin));
    }

    /**
     * ActionBar에 쿨타임 상태를 표시하는 반복 태스크를 시작한다.
     * 0.2초(4틱)마다 실행되어 모든 접속 중인 플레이어를 갱신한다.
     */
    private void startActionBarTask() {
        // Runs on the main thread every 4 ticks from now until cleanup cancels it; the maps it
        // reads are plain HashMaps touched only from that thread.
        actionBarTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                Ability ability = playerAbilities.get(player.getUniqueId());
                // Players with no assigned ability get no action bar.
                if (ability == null) continue; // 능력 없는 플레이어는 건너뜀

                boolean ironCD = isIronOnCooldown(player.getUniqueId());
                boolean goldCD = isGoldOnCooldown(player.getUniqueId());
                boolean ultCD  = isUltimateOnCooldown(player.getUniqueId());

                // 남은 시간을 초 단위로 표시
                String ironText = formatCooldownText(ironCooldowns.get(player.getUniqueId()));
                // A missing entry and a past expiry both read as available, the same rule the
                // isOnCooldown checks use, so text and colour agree.
                String goldText = formatCooldownText(goldCooldowns.get(player.getUniqueId()));
                String ultText = formatCooldownText(ultimateCooldowns.get(player.getUniqueId()));

                // Adventure Component로 색상 구성
                Component bar = Component.text("[", NamedTextColor.WHITE)
                        .append(Component.text("철괴: ", NamedTextColor.WHITE))
                        .append(Component.text(ironText, ironCD ? NamedTextColor.RED : NamedTextColor.GREEN))
                        .append(Component.text(" | ", NamedTextColor.WHITE))
                        .append(Component.text("금괴: ", NamedTextColor.WHITE))
                        .append(Component.text(goldText, goldCD ? NamedTextColor.RED : NamedTextColor.GREEN))
                        .append(Component.text(" | ", NamedTextColor.WHITE))
                        .append(Component.text("궁극기: ", NamedTextColor.WHITE))
                        .append(Component.text(ultText, ultCD ? NamedTextColor.RED : NamedTextColor.GREEN))
                        .append(Component.text("]", NamedTextColor.WHITE));

                player.sendActionBar(bar);
            }
        }, 0L, 4L); // 즉시 시작, 4틱(0.2초) 주기
    }

    /**
     * 쿨타임 만료 시각(ms)을 받아 표시용 문자열로 변환한다.
     *
     * @param expireTime 쿨타임이 끝나는 시각 (null 이면 쿨타임 없음)
     * @return "사용 가능" 또는 "N초" 형식 문자열
     */
    private String formatCooldownText(Long expireTime) {
        // Null means no cooldown was set or it was cleared by reassigning or resetting.
        if (expireTime == null || System.currentTimeMillis() >= expireTime) {
            return "사용 가능";
        }
        // 남은 시간을 ms → 초 변환 후 1초를 더해 표시
        long remaining = (expireTime - System.currentTimeMillis()) / 1000;
        // Integer division truncates, so the shown value rounds up: 1500 ms left gives 1 + 1 =
        // "2초", and 200 ms gives "1초", never "0초".
        return (remaining + 1) + "초";
    }

    // ─────────────────────────────────────────────────────────────────
    // 쿨타임 체크 / 설정
    // ─────────────────────────────────────────────────────────────────

    /**
     * 플레이어가 철괴 쿨타임 중인지 확인한다.
     *
     * @param uuid 플레이어 UUID
     * @return true = 쿨타임 중 (사용 불가), false = 사용 가능
     */
    public boolean isIronOnCooldown(UUID uuid) {
        // A missing key means the player never used it or it was reset.
        Long expireTime = ironCooldowns.get(uuid);
        // Expired entries stay in the map; only a new set call, reassignment or reset replaces
        // them.
        return expireTime != null && System.currentTimeMillis() < expireTime;
    }

    /**
     * 플레이어가 금괴 쿨타임 중인지 확인한다.
     *
     * @param uuid 플레이어 UUID
     * @return true = 쿨타임 중 (사용 불가), false = 사용 가능
     */
    public boolean isGoldOnCooldown(UUID uuid) {
        Long expireTime = goldCooldowns.get(uuid);
        return expireTime != null && System.currentTimeMillis() < expireTime;
    }

    /**
     * 플레이어가 다이아(궁극기) 쿨타임 중인지 확인한다.
     *
     * @param uuid 플레이어 UUID
     * @return true = 쿨타임 중 (사용 불가), false = 사용 가능
     */
    public boolean isUltimateOnCooldown(UUID uuid) {
        Long expireTime = ultimateCooldowns.get(uuid);
        return expireTime != null && System.currentTimeMillis() < expireTime;
    }

    /**
     * 철괴 쿨타임을 설정한다.
     * ms 만료 시각 저장 + player.setCooldown() 동시 적용.
     * setCooldown()은 클라이언트 아이템 아이콘에 쿨타임 회색 오버레이를 표시해준다.
     *
     * @param player 쿨타임을 적용할 플레이어
     * @param ticks  쿨타임 길이 (1틱 = 0.05초)
     */
    public void setIronCooldown(Player player, int ticks) {
        // The 50L keeps the multiplication in long, so large tick counts cannot overflow int; 60
        // ticks gives now + 3000 ms.
        long expireTime = System.currentTimeMillis() + (ticks * 50L); // 틱 → ms 변환
        ironCooldowns.put(player.getUniqueId(), expireTime);
        // The client overlay uses the same tick count as the stored expiry, so both end together.
        player.setCooldown(Material.IRON_INGOT, ticks); // 클라이언트 쿨타임 오버레이
    }

    /**
     * 금괴 쿨타임을 설정한다.
     *
     * @param player 쿨타임을 적용할 플레이어
     * @param ticks  쿨타임 길이 (1틱 = 0.05초)
     */
    public void setGoldCooldown(Player player, int ticks) {
        long expireTime = System.currentTimeMillis() + (ticks * 50L);
        goldCooldowns.put(player.getUniqueId(), expireTime);
        player.setCooldown(Material.GOLD_INGOT, ticks);
    }

    /**
     * 다이아(궁극기) 쿨타임을 설정한다.
     *
     * @param player 쿨타임을 적용할 플레이어
     * @param ticks  쿨타임 길이 (1틱 = 0.05초)
     */
    public void setUltimateCooldown(Player player, int ticks) {
        long expireTime = System.currentTimeMillis() + (ticks * 50L);
        ultimateCooldowns.put(player.getUniqueId(), expireTime);
        player.setCooldown(Material.DIAMOND, ticks);
    }

    // ─────────────────────────────────────────────────────────────────
    // 시일 (봉인)
    // ─────────────────────────────────────────────────────────────────

    /**
     * 특정 플레이어를 일정 시간 동안 시일한다.
     * 만료 시간이 지나면 자동으로 풀린다.
     *
     * @param uuid       시일할 플레이어 UUID
     * @param durationMs 시일 지속 시간 (밀리초 단위)
     */
    public void sealPlayer(UUID uuid, long durationMs) {
        // The server-side expiry is the authority; isSealed checks it directly, so the cleanup
        // task below is only housekeeping.
        long expireTime = System.currentTimeMillis() + durationMs;
        sealedPlayers.put(uuid, expireTime);

        // 만료 후 자동으로 맵에서 제거하기 위해 별도 태스크 예약
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // 저장된 만료 시각이 이미 지났을 때만 제거 (중간에 재시일된 경우 유지)
            Long current = sealedPlayers.get(uuid);
            // Re-sealing stores a later expiry, so an earlier task finds the time not yet reached
            // and leaves the entry.
            if (current != null && System.currentTimeMillis() >= current) {
                // Truncating ms to ticks can run this task slightly early; then it leaves the
                // entry and isSealed removes it later.
                sealedPlayers.remove(uuid);
            }
        }, durationMs / 50L); // ms → 틱 변환
    }

    /**
     * 플레이어가 현재 시일 상태인지 확인한다.
     *
     * @param uuid 확인할 플레이어 UUID
     * @return true = 시일 중, false = 시일 아님
     */
    public boolean isSealed(UUID uuid) {
        Long expireTime = sealedPlayers.get(uuid);
        if (expireTime == null) return false;
        if (System.currentTimeMillis() >= expireTime) {
            // Removing here keeps the map from holding stale entries even if the scheduled task
            // misses them.
            sealedPlayers.remove(uuid); // 만료된 경우 즉시 제거
            return false;
        }
        return true;
    }

    // ─────────────────────────────────────────────────────────────────
    // 쿨타임 초기화
    // ─────────────────────────────────────────────────────────────────

    /**
     * 서버 전체 플레이어의 모든 능력 쿨타임을 초기화한다.
     * 철괴/금괴/다이아 쿨타임 Map을 모두 비우고,
     * 온라인 플레이어의 클라이언트 쿨타임 오버레이도 제거한다.
     */
    public void resetAllCooldowns() {
        // Only cooldowns are cleared; abilities and seals stay as they are.
        ironCooldowns.clear();
        goldCooldowns.clear();
        ultimateCooldowns.clear();

        // 온라인 플레이어의 클라이언트 쿨타임 오버레이 제거 (setCooldown(material, 0) = 즉시 해제)
        for (Player player : Bukkit.getOnlinePlayers()) {
            // A length of 0 clears the client overlay so it matches the emptied maps; offline
            // players hold no overlay to clear.
            player.setCooldown(Material.IRON_INGOT, 0);
            player.setCooldown(Material.GOLD_INGOT, 0);
            player.setCooldown(Material.DIAMOND, 0);
        }
    }

    // ─────────────────────────────────────────────────────────────────
    // 능력 부여 / 교체
    // ─────────────────────────────────────────────────────────────────

    /**
     * 플레이어에게 능력을 직접 부여한다.
     * 기존 능력이 있다면 먼저 패시브를 해제하고 교체한다.
     * 부여 직후 패시브가 즉시 적용되며, 설명도 채팅창에 출력된다.
     *
     * rollAbility() 내부에서도 호출된다.
     *
     * @param player 능력을 부여할 플레이어
     * @param ability 부여할 능력
     */
    public void assignAbility(Player player, Ability ability) {
        // 기존 능력 패시브 해제
        Ability old = playerAbilities.get(player.getUniqueId());
        // The old passive is removed before the new one is applied, so the same player never
        // carries both.
        if (old != null) {
            old.removePassive(player);
        }

        // 새 능력 등록
        playerAbilities.put(player.getUniqueId(), ability);

        // 쿨타임 초기화 (새 능력이 이전 능력의 쿨타임을 물려받지 않도록)
        ironCooldowns.remove(player.getUniqueId());
        // Cooldowns are cleared even when the same ability is assigned again.
        goldCooldowns.remove(player.getUniqueId());
        ultimateCooldowns.remove(player.getUniqueId());

        // 패시브 능력 즉시 적용
        ability.applyPassive(player);

        // 채팅창에 능력 설명 출력
        for (String line : ability.getDescription()) {
            // Each description array element becomes one yellow chat line.
            player.sendMessage(Component.text(line, NamedTextColor.YELLOW));
        }
    }

    /**
     * 롤을 실행한다. 랜덤 능력을 선정하고 Title 애니메이션과 함께 부여한다.
     *
     * 애니메이션 동작:
     *  1. 등급 가중치 풀에서 무작위로 하나를 결과로 미리 결정
     *  2. 16단계에 걸쳐 점진적으로 간격이 벌어지는(감속) Title 표시
     *  3. 마지막 단계에서 "★ {능력명} ★" 아쿠아 Title + assignAbility() 호출
     *
     * 중간 단계에서는 전체 능력 중 무작위 능력의 이름과 등급을 표시한다.
     *
     * @param target     능력을 부여할 플레이어
     * @param onComplete 애니메이션 완료 후 실행할 콜백 (null 허용)
     */
    public void rollAbility(Player target, Runnable onComplete) {
        // 가중치 풀에서 최종 결과 선정
        List<Ability> pool  = buildWeightedPool();
        // The result is fixed before any title appears; the animation cannot change it. An empty
        // ability list would make nextInt throw here.
        Ability chosen      = pool.get(new Random().nextInt(pool.size()));

        // 감속 딜레이: 단계마다 간격(틱)이 점점 커지며, 마지막 단계에서 결과 등장
        int[] decay = {1, 1, 1, 1, 2, 2, 2, 3, 4, 5, 6, 8, 10, 13, 17, 23}; // 단계별 간격
        int cumulative = 0;

        for (int i = 0; i < decay.length; i++) {
            cumulative += decay[i];
            final int delay = cumulative;
            // Only the sixteenth step shows the result and assigns the ability; the other fifteen
            // are display only.
            final boolean isLast = (i == decay.length - 1); // 마지막 단계 = 결과 등장

            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Each step checks on its own, so leaving mid-roll skips the remaining titles, the
                // assignment and onComplete.
                if (!target.isOnline()) return; // 플레이어 오프라인이면 중단

                if (isLast) {
                    // 최종 결과 Title 표시
                    Title finalTitle = Title.title(
                            Component.text("★ " + chosen.getKoreanName() + " ★", NamedTextColor.AQUA),
                            Component.text("Rank: " + chosen.getRank().name(), NamedTextColor.WHITE),
                            Title.Times.times(Duration.ofMillis(200), Duration.ofMillis(3000), Duration.ofMillis(500))
                    );
                    target.showTitle(finalTitle);

                    // 능력 실제 부여
                    assignAbility(target, chosen);

                    // Runs only after the ability is assigned, and never if the target went
                    // offline first.
                    if (onComplete != null) onComplete.run();

                } else {
                    // 중간 단계: 전체 능력 중 무작위 능력으로 빠르게 전환
                    Ability random = allAbilities.get(new Random().nextInt(allAbilities.size()));
                    // Intermediate names are drawn evenly from all abilities, not by weight, and
                    // may differ from the final result.
                    Title t = Title.title(
                            Component.text("▶ " + random.getKoreanName() + " ◀", NamedTextColor.GOLD),
                            Component.text("Rank: " + random.getRank().name(), NamedTextColor.YELLOW),
                            Title.Times.times(Duration.ZERO, Duration.ofMillis(300), Duration.ZERO)
                    );
                    target.showTitle(t);
                }
            }, delay);
        }
    }

    /**
     * 등급 가중치에 따른 능력 풀을 구성한다.
     * 각 능력을 등급 가중치만큼 반복하여 추가한다.
     * 이 메서드는 rollAbility()에서만 사용되며, 애니메이션 중간 단계는
     * 가중치 없이 완전 무작위로 표시한다.
     *
     * @return 가중치 반영된 능력 목록
     */
    private List<Ability> buildWeightedPool() {
        // With the weights totalling 100, an SS ability holds 5 slots and an A ability 35, so each
        // pick is proportional to rank weight across all registered abilities.
        List<Ability> pool = new ArrayList<>();
        for (Ability ability : allAbilities) {
            // 가중치만큼 풀에 반복하여 추가
            for (int i = 0; i < ability.getRank().getWeight(); i++) {
                pool.add(ability);
            }
        }
        return pool;
    }

    // ─────────────────────────────────────────────────────────────────
    // Getter / Checker
    // ─────────────────────────────────────────────────────────────────

    /**
     * 플레이어의 현재 능력 객체를 반환한다.
     *
     * @param uuid 플레이어 UUID
     * @return 능력 객체 (없으면 null)
     */
    public Ability getAbility(UUID uuid) {
        return playerAbilities.get(uuid);
    }

    /**
     * 모든 플레이어의 능력 보유 상태 맵을 반환한다 (읽기 전용).
     */
    public Map<UUID, Ability> getAllPlayerAbilities() {
        // Read-only view backed by the live map; later assignments show through it.
        return Collections.unmodifiableMap(playerAbilities);
    }

    /**
     * 등록된 모든 능력 목록을 반환한다 (읽기 전용).
     */
    public List<Ability> getAllAbilities() {
        return Collections.unmodifiableList(allAbilities);
    }

    /**
     * ID로 능력을 조회한다 (대소문자 무시).
     *
     * @param id 능력 영문 식별자
     * @return 해당 능력 (없으면 null)
     */
    public Ability getAbilityById(String id) {
        // Returns null for an unknown id.
        return allAbilities.stream()
                .filter(a -> a.getId().equalsIgnoreCase(id))
                .findFirst()
                .orElse(null);
    }

    // ─────────────────────────────────────────────────────────────────
    // 정리
    // ─────────────────────────────────────────────────────────────────

    /**
     * ActionBar 태스크를 취소하고 모든 패시브 효과를 해제한다.
     * onDisable()에서 호출된다.
     */
    public void cleanup() {
        if (actionBarTask != null) {
            actionBarTask.cancel();
        }
        // 모든 플레이어의 패시브 능력 해제
        for (Map.Entry<UUID, Ability> entry : playerAbilities.entrySet()) {
            // Offline players are skipped without their passives being removed, yet their entries
            // are still cleared below.
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player != null) {
                entry.getValue().removePassive(player);
            }
        }
        playerAbilities.clear();
    }
}
