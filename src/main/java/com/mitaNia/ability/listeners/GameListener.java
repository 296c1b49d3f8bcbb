/*
 * Handles player deaths and cancels melee damage between teammates. Each death is first offered to
 * a Phoenix holder's handleDeath. Only when that does not claim it does the game manager receive
 * the player and the death message as plain text.
 */
package com.mitaNia.ability.listeners;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.impl.PhoenixAbility;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

public class GameListener implements Listener {

    private final MitaNiaAbility plugin;

    public GameListener(MitaNiaAbility plugin) {
        this.plugin = plugin;
        // Registered before AbilityUseListener, so a cancelled team hit never reaches its hit hooks.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // The Phoenix check reads the stored ability directly, not through any jester lookup, so a
        // jester's dealt ability is not consulted here.
        Player player = event.getEntity();
        // A Phoenix revive under way replaces the kill log and elimination.
        if (plugin.getAbilityManager().getAbility(player.getUniqueId()) instanceof PhoenixAbility phoenix
                && phoenix.handleDeath(player, event.getDrops())) return;

        // deathMessage may be null; in that case null is passed on instead of being serialized.
        Component message = event.deathMessage();
        plugin.getGameManager().handlePlayerDeath(player,
                message == null ? null : PlainTextComponentSerializer.plainText().serialize(message));
    }

    @EventHandler
    public void onFriendlyFire(EntityDamageByEntityEvent event) {
        // Only direct player-on-player hits are checked; a projectile's damager is the projectile
        // itself, so shots between teammates are not cancelled here.
        if (event.getDamager() instanceof Player attacker && event.getEntity() instanceof Player victim
                && plugin.getTeamManager().isSameTeam(attacker.getUniqueId(), victim.getUniqueId())) {
            event.setCancelled(true);
        }
    }
}
