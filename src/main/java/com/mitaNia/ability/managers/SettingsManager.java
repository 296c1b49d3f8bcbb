/*
 * Holds the plugin's on/off switches in memory, with smelt and ultimate on by default and the rest
 * off.
 */
package com.mitaNia.ability.managers;

public class SettingsManager {

    private boolean smelt = true;
    private boolean prepare = false;
    /**
     * GameManager reads game and elimination when a player dies, and reads prepare and debuff on
     * each run of its effect task, so a change takes effect from the next read.
     */
    private boolean game = false;
    private boolean debuff = false;
    private boolean elimination = false;
    private boolean ultimate = true;

    public boolean isSmelt() {
        return smelt;
    }

    public void setSmelt(boolean value) {
        this.smelt = value;
    }

    public boolean isPrepare() {
        return prepare;
    }

    public void setPrepare(boolean value) {
        this.prepare = value;
    }

    public boolean isGame() {
        return game;
    }

    public void setGame(boolean value) {
        this.game = value;
    }

    public boolean isDebuff() {
        return debuff;
    }

    public void setDebuff(boolean value) {
        this.debuff = value;
    }

    public boolean isElimination() {
        return elimination;
    }

    public void setElimination(boolean value) {
        this.elimination = value;
    }

    public boolean isUltimate() {
        return ultimate;
    }

    public void setUltimate(boolean value) {
        this.ultimate = value;
    }
}
