/*
 * Routes click, sneak, jump, menu, projectile, hit and block-break events to the abilities of the
 * players involved. Right-clicks with iron, gold or diamond pass the ability manager's seal and
 * per-item cooldown checks and then call the stored ability's matching use method. The other
 * handlers pass each player through resolve and call a hook only when the resolved ability is of
 * that hook's class. Elf snowballs and egg shots are tracked in static maps on their ability
 * classes; the projectile handlers read and clear them, and the launch handler also adds elf
 * snowballs.
 */
package com.mitaNia.ability.listeners;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityManager;
import com.mitaNia.ability.abilities.impl.BombMinerAbility;
import com.mitaNia.ability.abilities.impl.EggSteamerAbility;
import com.mitaNia.ability.abilities.impl.ElfAbility;
import com.mitaNia.ability.abilities.impl.GlassArtisanAbility;
import com.mitaNia.ability.abilities.impl.HedgehogAbility;
import com.mitaNia.ability.abilities.impl.HungryManAbility;
import com.mitaNia.ability.abilities.impl.IceMageAbility;
import com.mitaNia.ability.abilities.impl.JesterAbility;
import com.mitaNia.ability.abilities.impl.KirbyAbility;
import com.mitaNia.ability.abilities.impl.MusicianAbility;
import com.mitaNia.ability.abilities.impl.PlundererAbility;
import com.mitaNia.ability.abilities.impl.PokemonMasterAbility;
import com.mitaNia.ability.abilities.impl.VampireAbility;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class AbilityUseListener implements Listener {

    private final MitaNiaAbility plugin;

    public AbilityUseListener(MitaNiaAbility plugin) {
        this.plugin = plugin;
        // Registration happens in the constructor, so every instance created adds its handlers
        // once more; one instance is enough.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    // A jester's hooks act as the ability it is currently dealt.
    private Ability resolve(UUID uuid) {
        Ability ability = plugin.getAbilityManager().getAbility(uuid);
        // A null or non-jester ability is returned unchanged, and because instanceof is false for
        // null, no hook fires for a player without an ability.
        return ability instanceof JesterAbility jester ? jester.getCurrentAbility(uuid) : ability;
    }

    // ========== Iron / gold / diamond use ==========

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // The event fires once for each hand; keeping only the main hand means one right-click
        // triggers one use.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();
        Material type = item.getType();
        if (type != Material.IRON_INGOT && type != Material.GOLD_INGOT && type != Material.DIAMOND) return;

        UUID uuid = player.getUniqueId();
        AbilityManager manager = plugin.getAbilityManager();
        // Unlike the other handlers, this reads the stored ability rather than calling resolve, so
        // a jester's own use methods run here.
        Ability ability = manager.getAbility(uuid);
        if (ability == null) return;

        // The seal is checked before any cooldown, so a sealed player sees the seal message even
        // while a cooldown is running.
        if (manager.isSealed(uuid)) {
            player.sendMessage(Component.text("능력이 봉인되어 사용할 수 없습니다.", NamedTextColor.RED));
            return;
        }

        // This handler only reads the cooldowns and starts none; any timing that follows a use is
        // left to the ability's method.
        if (type == Material.IRON_INGOT) {
            if (manager.isIronOnCooldown(uuid)) {
                player.sendMessage(Component.text("철괴 능력이 쿨타임 중입니다.", NamedTextColor.RED));
            } else {
                ability.onIronUse(player);
            }
        } else if (type == Material.GOLD_INGOT) {
            if (manager.isGoldOnCooldown(uuid)) {
                player.sendMessage(Component.text("금괴 능력이 쿨타임 중입니다.", NamedTextColor.RED));
            } else {
                ability.onGoldUse(player);
            }
        } else if (manager.isUltimateOnCooldown(uuid)) {
            player.sendMessage(Component.text("궁극기가 쿨타임 중입니다.", NamedTextColor.RED));
        } else {
            ability.onUltimateUse(player);
            // The held stack is the live hand slot, so lowering its amount takes one diamond.
            if (plugin.getSettingsManager().isUltimate()) {
                // The diamond is taken only after onUltimateUse returns and only when the ultimate
                // setting is on; with the setting off, the stack is left as it was.
                item.setAmount(item.getAmount() - 1);
            }
        }
    }

    // ========== Sneak, jump, entity click ==========

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        // Only pressing sneak counts; releasing it fires the same event with isSneaking false, and
        // that event is dropped.
        if (!event.isSneaking()) return;
        Player player = event.getPlayer();
        Ability ability = resolve(player.getUniqueId());
        if (ability instanceof BombMinerAbility bombMiner) bombMiner.onPlayerSneak(player);
        if (ability instanceof PokemonMasterAbility pokemonMaster) pokemonMaster.onPlayerSneak(player);
    }

    @EventHandler
    public void onJump(PlayerJumpEvent event) {
        Player player = event.getPlayer();
        if (resolve(player.getUniqueId()) instanceof KirbyAbility kirby) kirby.onPlayerJump(player);
    }

    @EventHandler
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player player = event.getPlayer();
        if (resolve(player.getUniqueId()) instanceof PokemonMasterAbility pokemonMaster) {
            pokemonMaster.onInteractEntity(player, event.getRightClicked());
        }
    }

    // ========== Ability menus ==========

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        UUID uuid = player.getUniqueId();
        Ability ability = resolve(uuid);
        // isGuiOpen ties the click to this player's menu for that ability, so clicks in any other
        // inventory pass through untouched.
        if (ability instanceof HungryManAbility hungryMan && hungryMan.isGuiOpen(uuid, event.getInventory())) {
            hungryMan.handleGuiClick(player, event.getRawSlot(), event);
        }
        if (ability instanceof PlundererAbility plunderer && plunderer.isGuiOpen(uuid, event.getInventory())) {
            plunderer.handleGuiClick(player, event.getRawSlot(), event);
        }
    }

    // ========== Projectiles ==========

    @EventHandler
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        // Only snowballs thrown by a player whose resolved ability is the elf are recorded, so
        // ordinary snowballs never leave leaves.
        if (event.getEntity() instanceof Snowball snowball
                && snowball.getShooter() instanceof Player player
                && resolve(player.getUniqueId()) instanceof ElfAbility elf) {
            elf.registerPlayerSnowball(snowball.getUniqueId());
        }
    }

    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event) {
        UUID id = event.getEntity().getUniqueId();

        // Elf snowballs leave leaves where they land.
        if (ElfAbility.elfSnowballs.remove(id) != null) {
            Block block = event.getEntity().getLocation().getBlock();
            if (block.getType().isAir()) block.setType(Material.OAK_LEAVES);
        }

        // The egg-shot entry is removed only when the ball hits a living thing; the shooter is
        // then looked up by UUID, and if that player is offline no effect is applied.
        if (event.getHitEntity() instanceof LivingEntity victim && EggSteamerAbility.eggShotBalls.containsKey(id)) {
            Player shooter = Bukkit.getPlayer(EggSteamerAbility.eggShotBalls.remove(id));
            if (shooter != null) EggSteamerAbility.onEggShotHit(victim, shooter);
        }
    }

    // ========== Hit hooks ==========

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only a player striking directly counts; for arrows and other projectiles the damager is
        // the projectile, so nothing below runs.
        if (!(event.getDamager() instanceof Player attacker)) return;
        UUID attackerId = attacker.getUniqueId();
        Ability attackerAbility = resolve(attackerId);

        // The vampire and musician hooks run before the victim check, so hits on mobs count too.
        if (attackerAbility instanceof VampireAbility vampire) vampire.recordHit(attackerId);
        if (attackerAbility instanceof MusicianAbility) {
            MusicianAbility.recordHit(attackerId);
            // The bonus is added to the damage as it stands: for example, a 2-damage hit with a
            // bonus of 3 becomes 5.
            event.setDamage(event.getDamage() + MusicianAbility.getBonusDamage(attackerId));
        }

        if (!(event.getEntity() instanceof Player victim)) return;
        Ability victimAbility = resolve(victim.getUniqueId());

        if (attackerAbility instanceof IceMageAbility iceMage) iceMage.onHitEnemy(attacker, victim);
        if (victimAbility instanceof IceMageAbility iceMage) iceMage.onHitReceived(victim);
        if (victimAbility instanceof HedgehogAbility hedgehog) hedgehog.onHitByPlayer(victim, attacker);
        if (victimAbility instanceof PlundererAbility plunderer) plunderer.onHitReceived(victim, attacker);
        // This runs for every player victim, whatever abilities either side holds.
        EggSteamerAbility.recordEggSteamHit(victim.getUniqueId());
    }

    // ========== Glass orb protection ==========

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        UUID owner = GlassArtisanAbility.getProtectedOwner(event.getBlock().getLocation());
        // Blocks with no owner stay breakable, and owners may break their own; only other players
        // are stopped.
        if (owner != null && !owner.equals(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }
}
