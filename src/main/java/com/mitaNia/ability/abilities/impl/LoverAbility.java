/*
 * Pairs players as lovers in a two-way map keyed by UUID and turns each player's lover count into
 * extra max health. The iron action links the caster with a player standing within one block, adds
 * each to the other's set, and refreshes the caster's health modifier. The gold action works only
 * once the caster's set covers every other online survival player; it then pulls a looked-at
 * player to a spot above the caster. updateHealth rebuilds the named modifier from the current set
 * size, and removePassive unlinks a player from every partner before stripping its own modifier.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class LoverAbility extends Ability {

    private final MitaNiaAbility plugin;

    // 애인 관계 저장 (양방향)
    private final Map<UUID, Set<UUID>> lovers = new HashMap<>();
    /**
     * Name used to find and remove this ability's health bonus among any other modifiers on the
     * attribute.
     */
    private static final String LOVER_MOD_NAME = "lover_bonus";

    public LoverAbility(MitaNiaAbility plugin) {
        super("lover", "연인", AbilityRank.S, 400, 600);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        if (!plugin.getSettingsManager().isGame()) {
            player.sendMessage(Component.text("게임이 시작된 후에 사용할 수 있습니다.", NamedTextColor.RED));
            return;
        }

        // 1칸 이내의 플레이어
        Player target = null;
        // The box reaches one block out on each axis, and the first other player returned is
        // taken, so with several nearby the choice depends on the order getNearbyEntities returns
        // them.
        for (Entity e : player.getNearbyEntities(1, 1, 1)) {
            if (e instanceof Player p && !p.equals(player)) {
                target = p;
                break;
            }
        }

        if (target == null) {
            player.sendMessage(Component.text("1칸 이내에 대상이 없습니다.", NamedTextColor.RED));
            return;
        }

        UUID myUuid = player.getUniqueId();
        UUID targetUuid = target.getUniqueId();

        // 쿨타임 먼저 설정
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

        // 양방향 애인 등록
        lovers.computeIfAbsent(myUuid, k -> new HashSet<>()).add(targetUuid);
        lovers.computeIfAbsent(targetUuid, k -> new HashSet<>()).add(myUuid);

        player.sendMessage(Component.text("§d" + target.getName() + "§f와(과) 연인이 되었습니다! 애인 수: "
                + getLovers(myUuid).size()));
        target.sendMessage(Component.text("§d" + player.getName() + "§f와(과) 연인이 되었습니다!"));

        // 하트 파티클
        Location pLoc = player.getLocation();
        Location tLoc = target.getLocation();
        // Midpoint of the two players raised one block, e.g. caster at x=0, y=64 and target at
        // x=2, y=64 gives x=1, y=65.
        Location midLoc = new Location(pLoc.getWorld(),
                (pLoc.getX() + tLoc.getX()) / 2,
                (pLoc.getY() + tLoc.getY()) / 2 + 1,
                (pLoc.getZ() + tLoc.getZ()) / 2);
        player.getWorld().spawnParticle(Particle.HEART, midLoc, 10, 0.3, 0.3, 0.3, 0);

        // 체력 업데이트
        updateHealth(player);

        // 모든 플레이어가 애인인지 체크
        checkAllLovered(player);
    }

    @Override
    public void onGoldUse(Player player) {
        // Stops before the ray trace and the cooldown when any other survival player is missing
        // from the caster's set; with no other survival players online the check passes.
        if (!allPlayersAreLovered(player)) {
            player.sendMessage(Component.text("모든 플레이어를 애인으로 만들어야 합니다.", NamedTextColor.RED));
            return;
        }

        // Searches 40 blocks along the look direction from the eyes, ignoring the caster so the
        // ray does not stop on them.
        RayTraceResult ray = player.getWorld().rayTraceEntities(
                player.getEyeLocation(),
                player.getEyeLocation().getDirection(),
                40,
                e -> e instanceof Player && !e.getUniqueId().equals(player.getUniqueId()));
        Entity target = ray != null ? ray.getHitEntity() : null;

        if (!(target instanceof Player)) {
            player.sendMessage(Component.text("대상을 찾을 수 없습니다.", NamedTextColor.RED));
            return;
        }

        Player targetPlayer = (Player) target;
        // The cooldown is set only after a player was hit, so a miss costs nothing.
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);

        // 플레이어 근방 3격자 공중에 텔포
        Location dest = player.getLocation().clone().add(0, 3, 0);
        // Prefers three blocks above the first solid block in the caster's column, so the spot is
        // measured from the ground even if the caster is mid-jump; with no solid block it falls
        // back to three above the caster.
        Location groundLoc = findGround(player.getLocation());
        if (groundLoc != null)
            dest = groundLoc.clone().add(0, 3, 0);

        targetPlayer.teleport(dest);
        targetPlayer.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, 80, 0, false, false, false));
        targetPlayer.setVelocity(new Vector(0, 0, 0));

        // 발동자 힘 1 4초
        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 80, 0, false, true, true));

        player.sendMessage(Component.text("대상을 끌어당겼습니다!", NamedTextColor.LIGHT_PURPLE));
        targetPlayer.sendMessage(Component.text("끌려왔습니다!", NamedTextColor.LIGHT_PURPLE));
        player.getWorld().spawnParticle(Particle.HEART, dest, 10, 0.3, 0.5, 0.3, 0);
    }

    /**
     * Walks down from the given block height to the world's minimum height and returns the top
     * center of the first solid block, e.g. feet in air at y=65 over stone at y=64 gives (x+0.5,
     * 65, z+0.5); returns null if the column has no solid block.
     */
    private Location findGround(Location loc) {
        for (int y = loc.getBlockY(); y >= loc.getWorld().getMinHeight(); y--) {
            if (loc.getWorld().getBlockAt(loc.getBlockX(), y, loc.getBlockZ()).getType().isSolid()) {
                return loc.getWorld().getBlockAt(loc.getBlockX(), y, loc.getBlockZ()).getLocation().clone()
                        .add(0.5, 1, 0.5);
            }
        }
        return null;
    }

    public Set<UUID> getLovers(UUID uuid) {
        // For a player with no entry, a fresh empty set is returned and not stored, so adding to
        // it changes nothing in the map.
        return lovers.getOrDefault(uuid, new HashSet<>());
    }

    /**
     * Max health gains 5 per lover, e.g. 3 lovers add 15 points; old lover modifiers are removed
     * first so repeated calls replace the bonus rather than stack it.
     */
    public void updateHealth(Player player) {
        int loverCount = getLovers(player.getUniqueId()).size();
        double extraHealth = loverCount * 5; // 애인 1명당 5 추가

        AttributeInstance attr = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (attr == null)
            return;

        // Iterates a copy because removing from the collection being looped over could break the
        // iteration.
        new ArrayList<>(attr.getModifiers()).forEach(mod -> {
            if (mod.getName().equals(LOVER_MOD_NAME))
                attr.removeModifier(mod);
        });

        if (extraHealth > 0) {
            // The modifier UUID is derived from the player's UUID, so every call produces the same
            // id for the same player.
            attr.addModifier(new AttributeModifier(
                    UUID.nameUUIDFromBytes(("lover_" + player.getUniqueId()).getBytes()),
                    LOVER_MOD_NAME, extraHealth, AttributeModifier.Operation.ADD_NUMBER));
        }
    }

    private void checkAllLovered(Player caster) {
        if (allPlayersAreLovered(caster)) {
            caster.sendMessage(
                    Component.text("모든 플레이어가 애인이 되었습니다! 금괴 능력을 사용할 수 있습니다.", NamedTextColor.LIGHT_PURPLE));
        }
    }

    /**
     * Only the given player's own set is checked; the player and anyone not in survival mode are
     * skipped.
     */
    private boolean allPlayersAreLovered(Player player) {
        UUID myUuid = player.getUniqueId();
        Set<UUID> myLovers = getLovers(myUuid);

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getGameMode() != GameMode.SURVIVAL)
                continue;
            if (p.equals(player))
                continue;
            if (!myLovers.contains(p.getUniqueId()))
                return false;
        }
        return true;
    }

    @Override
    public void removePassive(Player player) {
        // This player's entry is dropped and taken out of each lover's set, whose health bonus is
        // then refreshed if online.
        for (UUID other : getLovers(player.getUniqueId())) {
            getLovers(other).remove(player.getUniqueId());
            Player p = Bukkit.getPlayer(other);
            if (p != null) updateHealth(p);
        }
        // The entry is removed only after the loop, because the loop iterates this very set.
        lovers.remove(player.getUniqueId());
        AttributeInstance attr = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (attr == null)
            return;
        new ArrayList<>(attr.getModifiers()).forEach(mod -> {
            if (mod.getName().equals(LOVER_MOD_NAME))
                attr.removeModifier(mod);
        });
    }

    @Override
    public String[] getDescription() {
        return new String[] {
                "§e§l능력명: 연인(Rank: S)",
                "§f- 철괴(20초): 본인과 붙어있는 대상을 애인으로 만듭니다. 게임을 시작하기 전에는 애인을 만들지 못하고, 모든 플레이어를 애인으로 만들어야만 금괴 능력을 사용할 수 있게 됩니다.",
                "§f- 금괴(30초): 바라본 대상을 본인 위치로 끌고 옵니다. 그리고 본인은 힘이 조금 세집니다.",
                "§f- 패시브: 애인의 수에 비례하여 체력이 증가합니다."
        };
    }
}
