package com.mitaNia.ability.abilities;

import org.bukkit.entity.Player;

/**
 * 모든 능력이 상속하는 추상 클래스.
 *
 * Ability 클래스는 "어떻게 작동하는지" (로직, 이벤트 처리, 일회성 부여 효과)를 담당한다.
 * AbilityManager 가 이 객체를 통해 능력을 제어한다.
 */
public abstract class Ability {

    // ── 기본 식별 정보 ───────────────────────────────────────────────

    /** 영문 식별자 */
    protected final String id;

    /** 게임 내 표시용 한글 이름 */
    protected final String koreanName;

    /** 능력의 희귀도 등급 (SS > S > A > B > C) */
    protected final AbilityRank rank;

    /** 철괴 쿨타임 (틱 단위) */
    protected final int ironCooldownTicks;

    /** 금괴 쿨타임 (틱 단위) */
    protected final int goldCooldownTicks;

    /**
     * Cooldowns are in ticks; AbilityManager turns them into milliseconds at 50 ms per tick, so
     * 100 ticks is 5 seconds.
     */
    protected Ability(String id, String koreanName, AbilityRank rank,
                      int ironCooldownTicks, int goldCooldownTicks) {
        this.id               = id;
        this.koreanName       = koreanName;
        this.rank             = rank;
        this.ironCooldownTicks = ironCooldownTicks;
        this.goldCooldownTicks = goldCooldownTicks;
    }

    // ── 추상 메서드 (반드시 구현) ────────────────────────────────────

    /**
     * 철괴 능력을 사용할 때 실행된다.
     *
     * @param player 능력을 사용한 플레이어
     */
    public abstract void onIronUse(Player player);

    /**
     * 금괴 능력을 사용할 때 실행된다.
     *
     * @param player 능력을 사용한 플레이어
     */
    public abstract void onGoldUse(Player player);

    /**
     * 다이아몬드(궁극기) 능력을 사용할 때 실행된다.
     *
     * 모든 능력이 다이아(궁극기)를 사용하지는 않으므로
     * 기본 구현은 아무 동작도 하지 않는다.
     *
     * @param player 능력을 사용한 플레이어
     */
    public void onUltimateUse(Player player) {
        // 다이아 궁극기가 없는 능력은 아무것도 하지 않음
    }

    /**
     * 패시브 능력을 적용한다.
     * AbilityManager.assignAbility() 에서 플레이어에게 이 능력이 부여될 때 호출된다.
     *
     * 기본 구현은 아무 동작도 하지 않으므로, 패시브가 없는 능력은 오버라이드하지 않아도 된다.
     *
     * @param player 패시브를 적용할 플레이어
     */
    public void applyPassive(Player player) {
        // 기본: 패시브 없음 (액티브 전용 능력)
    }

    /**
     * 패시브 능력을 제거한다.
     * 능력이 교체되거나 AbilityManager.cleanup() 에서 정리될 때 호출된다.
     * applyPassive() 에서 등록한 상태를 여기서 해제한다.
     *
     * 기본 구현은 아무 동작도 하지 않으므로, 패시브가 없는 능력은 오버라이드하지 않아도 된다.
     *
     * @param player 패시브를 제거할 플레이어
     */
    public void removePassive(Player player) {
        // 기본: 패시브 없음 (액티브 전용 능력)
    }

    /**
     * 능력 설명 텍스트를 반환한다.
     * 채팅창에 출력된다. 한 줄씩 배열 요소로 추가한다.
     *
     * @return 설명 문자열 배열
     */
    public abstract String[] getDescription();

    // ── Getter ───────────────────────────────────────────────────────

    public String getId() {
        // AbilityManager matches this id ignoring case, so two abilities whose ids differ only by
        // case cannot both be looked up.
        return id;
    }

    public String getKoreanName() {
        // Shown in roll titles.
        return koreanName;
    }

    public AbilityRank getRank() {
        // The rank's weight decides how many copies of this ability go into the roll pool.
        return rank;
    }

    public int getIronCooldownTicks() {
        return ironCooldownTicks;
    }

    public int getGoldCooldownTicks() {
        return goldCooldownTicks;
    }
}
