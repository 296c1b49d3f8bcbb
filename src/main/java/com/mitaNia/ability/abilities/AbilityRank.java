package com.mitaNia.ability.abilities;

/**
 * 능력의 희귀도(등급)를 나타내는 열거형.
 * 가중치 무작위 추첨에서 각 능력이 등급별 가중치만큼 풀에 추가된다.
 *
 * 총 가중치 합계: 5 + 10 + 35 + 30 + 20 = 100
 */
public enum AbilityRank {
    SS(5),
    S(10),
    A(35),
    B(30),
    C(20);

    /** 가중치 무작위 추첨용 가중치 */
    private final int weight;

    /**
     * Weights are counts of pool copies, so each must be a non-negative whole number.
     */
    AbilityRank(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }
}
