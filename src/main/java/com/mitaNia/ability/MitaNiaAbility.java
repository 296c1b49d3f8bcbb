/*
 * Bootstraps the plugin. onEnable publishes the static instance, builds the five managers, then
 * binds each command name to a handler and creates the four listeners, each receiving this plugin.
 * The managers are built before the commands and listeners so that the getters already return them
 * while those objects are constructed. onDisable clears the timer manager and runs the ability
 * manager's cleanup, which cancels its action-bar task and removes the passive of every player it
 * tracks.
 */
package com.mitaNia.ability;

import com.mitaNia.ability.abilities.AbilityManager;
import com.mitaNia.ability.commands.CQBorderCommand;
import com.mitaNia.ability.commands.CQCooldownCommand;
import com.mitaNia.ability.commands.CQGiveCommand;
import com.mitaNia.ability.commands.CQGroupCommand;
import com.mitaNia.ability.commands.CQItemsCommand;
import com.mitaNia.ability.commands.CQListCommand;
import com.mitaNia.ability.commands.CQRollCommand;
import com.mitaNia.ability.commands.CQSettingCommand;
import com.mitaNia.ability.commands.CQTeamCommand;
import com.mitaNia.ability.commands.CQTimerCommand;
import com.mitaNia.ability.commands.CQTopCommand;
import com.mitaNia.ability.listeners.AbilityUseListener;
import com.mitaNia.ability.listeners.GameListener;
import com.mitaNia.ability.listeners.PassiveListener;
import com.mitaNia.ability.listeners.SmeltListener;
import com.mitaNia.ability.managers.GameManager;
import com.mitaNia.ability.managers.SettingsManager;
import com.mitaNia.ability.managers.TeamManager;
import com.mitaNia.ability.managers.TimerManager;

import org.bukkit.plugin.java.JavaPlugin;

public class MitaNiaAbility extends JavaPlugin {
    /**
     * Set in onEnable and never cleared, so getInstance returns null until the plugin has been
     * enabled.
     */
    private static MitaNiaAbility instance;

    private SettingsManager settingsManager;
    private GameManager gameManager;
    private TimerManager timerManager;
    private AbilityManager abilityManager;
    private TeamManager teamManager;

    @Override
    public void onEnable() {
        // Assigned before anything else so that code reached from the constructors below can
        // already use getInstance.
        instance = this;

        this.settingsManager = new SettingsManager();
        this.gameManager     = new GameManager(this);
        this.timerManager    = new TimerManager(this);
        // The AbilityManager constructor registers every ability and starts an action-bar task
        // that repeats every 4 ticks; only its cleanup cancels that task.
        this.abilityManager  = new AbilityManager(this);
        this.teamManager     = new TeamManager();

        // Runs after all managers exist, so a command or listener that calls a getter while being
        // constructed gets a built manager rather than null.
        registerCommands();
        registerListeners();

        getLogger().info("MitaNiaAbility 플러그인이 활성화되었습니다.");
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that follows an onEnable which failed before these
        // fields were assigned.
        if (timerManager  != null) timerManager.clearAll();
        if (abilityManager != null) abilityManager.cleanup();

        getLogger().info("MitaNiaAbility 플러그인이 비활성화되었습니다.");
    }

    // ── 커맨드 등록 ───────────────────────────────────────────────────

    private void registerCommands() {
        CQSettingCommand settingCmd = new CQSettingCommand(this);
        // Every name used here must be declared in the plugin descriptor, because getCommand
        // returns null for an unknown name and the chained call would then throw.
        getCommand("cqsetting").setExecutor(settingCmd);
        // One object serves as both executor and tab completer; cqtop, cqtimer, cqborder,
        // cqcooldown and cqteam get no tab completer of their own.
        getCommand("cqsetting").setTabCompleter(settingCmd);

        CQTopCommand topCmd = new CQTopCommand(this);
        getCommand("cqtop").setExecutor(topCmd);

        CQListCommand listCmd = new CQListCommand(this);
        getCommand("cqlist").setExecutor(listCmd);
        getCommand("cqlist").setTabCompleter(listCmd);

        CQTimerCommand timerCmd = new CQTimerCommand(this);
        getCommand("cqtimer").setExecutor(timerCmd);

        CQItemsCommand itemsCmd = new CQItemsCommand(this);
        getCommand("cqitems").setExecutor(itemsCmd);
        getCommand("cqitems").setTabCompleter(itemsCmd);

        CQBorderCommand borderCmd = new CQBorderCommand(this);
        getCommand("cqborder").setExecutor(borderCmd);

        // /cqroll : 플레이어에게 무작위 능력 부여 (롤)
        CQRollCommand rollCmd = new CQRollCommand(this);
        getCommand("cqroll").setExecutor(rollCmd);
        getCommand("cqroll").setTabCompleter(rollCmd);

        // /cqgive : 플레이어에게 능력 직접 부여
        CQGiveCommand giveCmd = new CQGiveCommand(this);
        getCommand("cqgive").setExecutor(giveCmd);
        getCommand("cqgive").setTabCompleter(giveCmd);

        // /cqcooldown : 전체 능력 쿨타임 초기화
        CQCooldownCommand cooldownCmd = new CQCooldownCommand(this);
        getCommand("cqcooldown").setExecutor(cooldownCmd);

        CQGroupCommand groupCmd = new CQGroupCommand(this);
        getCommand("cqgroup").setExecutor(groupCmd);
        getCommand("cqgroup").setTabCompleter(groupCmd);

        CQTeamCommand teamCmd = new CQTeamCommand(this);
        getCommand("cqteam").setExecutor(teamCmd);
    }

    // ── 리스너 등록 ───────────────────────────────────────────────────

    private void registerListeners() {
        // No reference to the listeners is kept; each of the four is only constructed with this
        // plugin.
        new SmeltListener(this);

        new GameListener(this);

        new AbilityUseListener(this);

        new PassiveListener(this);
    }

    // ── Getter ────────────────────────────────────────────────────────

    public static MitaNiaAbility getInstance() {
        return instance;
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public TimerManager getTimerManager() {
        return timerManager;
    }

    public AbilityManager getAbilityManager() {
        return abilityManager;
    }

    public TeamManager getTeamManager() {
        return teamManager;
    }
}
