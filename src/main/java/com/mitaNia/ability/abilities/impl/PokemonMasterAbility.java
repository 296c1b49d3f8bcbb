/*
 * Turns glowstone dust into catch-and-release balls. An empty ball in either hand captures a
 * right-clicked entity by removing it and writing its type name into the ball's lore. The iron
 * action releases a filled ball from the off hand by spawning that type where the player looks.
 * Balls hold no hidden data: the material, the display name and the first lore line are the only
 * state, so the create*Ball builders and the is*Ball checks must agree on the exact text. Sneaking
 * hands out empty balls, and the gold action gives a filled ball of a random spawnable type.
 */
package com.mitaNia.ability.abilities.impl;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.Ability;
import com.mitaNia.ability.abilities.AbilityRank;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PokemonMasterAbility extends Ability {

    private final MitaNiaAbility plugin;

    /**
     * Types refused by onInteractEntity and left out of the random pool built below, so the gold
     * action can never hand out a ball of them.
     */
    private static final Set<EntityType> UNCATCHABLE = Set.of(
        EntityType.PLAYER, EntityType.ARMOR_STAND,
        EntityType.ITEM_FRAME, EntityType.GLOW_ITEM_FRAME,
        EntityType.PAINTING
    );

    /**
     * Filled once in the static block from every EntityType that reports isSpawnable, minus the
     * uncatchable ones. onGoldUse indexes it directly, so it must not be empty, since
     * Random.nextInt(0) throws.
     */
    private static final List<EntityType> SPAWNABLE = new ArrayList<>();
    static {
        for (EntityType e : EntityType.values()) {
            if (e.isSpawnable() && !UNCATCHABLE.contains(e)) {
                SPAWNABLE.add(e);
            }
        }
    }

    public PokemonMasterAbility(MitaNiaAbility plugin) {
        super("pokemonmaster", "포켓몬마스터", AbilityRank.S, 200, 1200);
        this.plugin = plugin;
    }

    @Override
    public void onIronUse(Player player) {
        // Only the off hand is checked for release, while capture accepts either hand.
        ItemStack offhand = player.getInventory().getItemInOffHand();

        // Any monster ball whose first lore line is not [비어있음] counts as filled, including one
        // with no lore at all, so the null check below is still needed.
        if (!isFilledBall(offhand)) {
            player.sendMessage(Component.text("왼손에 엔티티가 담긴 몬스터볼이 없습니다.", NamedTextColor.RED));
            return;
        }

        String entityTypeName = getCaughtEntityType(offhand);
        if (entityTypeName == null) {
            player.sendMessage(Component.text("몬스터볼이 비어있습니다.", NamedTextColor.RED));
            return;
        }

        // The lore text must match an EntityType constant name exactly, as createFilledBall writes
        // it. A ball with any other text stops here with a message and no cooldown.
        EntityType type;
        try {
            type = EntityType.valueOf(entityTypeName);
        } catch (IllegalArgumentException e) {
            player.sendMessage(Component.text("알 수 없는 엔티티 타입입니다: " + entityTypeName, NamedTextColor.RED));
            return;
        }

        // Find spawn location (50 block range)
        var ray = player.rayTraceBlocks(50);
        // The entity is placed on the top face of the hit block, centred by +0.5, +1, +0.5. If no
        // block is hit within 50, it falls back to 3 blocks ahead along the view direction, which
        // may be in mid-air.
        Location spawnLoc;
        if (ray != null && ray.getHitBlock() != null) {
            spawnLoc = ray.getHitBlock().getLocation().add(0.5, 1, 0.5);
        } else {
            spawnLoc = player.getLocation().add(player.getLocation().getDirection().multiply(3));
        }

        // The cooldown is set only after every check has passed, so failed attempts cost nothing.
        plugin.getAbilityManager().setIronCooldown(player, ironCooldownTicks);

        player.getWorld().spawnEntity(spawnLoc, type);
        player.sendMessage(Component.text(entityTypeName + "을(를) 소환했습니다!", NamedTextColor.AQUA));
        player.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, spawnLoc, 10, 0.3, 0.3, 0.3, 0);

        // Consume the filled ball
        if (offhand.getAmount() <= 1) {
            // A single ball is swapped in place for an empty one. From a stack, one is taken off
            // and the empty ball goes to the inventory or the ground, so a stack of 3 filled balls
            // becomes 2 filled plus 1 empty.
            player.getInventory().setItemInOffHand(createEmptyBall());
        } else {
            offhand.setAmount(offhand.getAmount() - 1);
            giveOrDrop(player, createEmptyBall());
        }
    }

    @Override
    public void onGoldUse(Player player) {
        // The cooldown is set first, as this action has no check that can fail.
        plugin.getAbilityManager().setGoldCooldown(player, goldCooldownTicks);

        // Each spawnable type is equally likely. Only its name is stored, so the ball releases
        // like any caught one.
        EntityType random = SPAWNABLE.get(new Random().nextInt(SPAWNABLE.size()));
        ItemStack ball = createFilledBall(random.name());
        giveOrDrop(player, ball);

        player.sendMessage(Component.text("랜덤 몬스터볼을 받았습니다: " + random.name(), NamedTextColor.AQUA));
        player.getWorld().spawnParticle(Particle.HAPPY_VILLAGER,
                player.getLocation().add(0, 1, 0), 10, 0.3, 0.3, 0.3, 0);
    }

    @Override
    public void applyPassive(Player player) {
        player.sendMessage(Component.text("패시브: 수그릴 때마다 몬스터볼을 지급 받습니다. 몬스터볼을 들고 엔티티를 우클릭하면 포획합니다.", NamedTextColor.AQUA));
    }

    /**
     * Gives one empty ball per call, with no cooldown or limit of its own.
     */
    public void onPlayerSneak(Player player) {
        giveOrDrop(player, createEmptyBall());
        player.sendMessage(Component.text("빈 몬스터볼을 받았습니다.", NamedTextColor.GRAY));
    }

    /**
     * The main hand wins when both hands hold an empty ball. With neither, the method returns
     * silently after the type checks.
     */
    public void onInteractEntity(Player player, Entity entity) {
        if (entity instanceof Player) {
            player.sendMessage(Component.text("플레이어는 몬스터볼로 잡을 수 없습니다.", NamedTextColor.RED));
            return;
        }
        if (UNCATCHABLE.contains(entity.getType())) {
            player.sendMessage(Component.text("이 엔티티는 잡을 수 없습니다.", NamedTextColor.RED));
            return;
        }

        ItemStack mainHand = player.getInventory().getItemInMainHand();
        ItemStack offHand = player.getInventory().getItemInOffHand();
        ItemStack ball = null;
        boolean isMain = false;

        if (isEmptyBall(mainHand)) {
            ball = mainHand;
            isMain = true;
        } else if (isEmptyBall(offHand)) {
            ball = offHand;
            isMain = false;
        }

        if (ball == null) return;

        // The filled ball is built before removal; the message and particles below still read the
        // removed entity's type and last location.
        ItemStack filledBall = createFilledBall(entity.getType().name());
        entity.remove();

        // Same stack rule as release: a lone ball is replaced in its own hand, and from a stack
        // the filled ball goes to the inventory or the ground.
        if (ball.getAmount() <= 1) {
            if (isMain) {
                player.getInventory().setItemInMainHand(filledBall);
            } else {
                player.getInventory().setItemInOffHand(filledBall);
            }
        } else {
            ball.setAmount(ball.getAmount() - 1);
            giveOrDrop(player, filledBall);
        }

        player.sendMessage(Component.text(entity.getType().name() + "을(를) 몬스터볼에 담았습니다!", NamedTextColor.AQUA));
        player.getWorld().spawnParticle(Particle.HAPPY_VILLAGER,
                entity.getLocation(), 10, 0.3, 0.3, 0.3, 0);
    }

    // Gives the item, dropping at the player's feet what a full inventory cannot hold.
    private void giveOrDrop(Player player, ItemStack item) {
        player.getInventory().addItem(item).values()
                .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
    }

    /**
     * The two builders differ only in the lore line: gray [비어있음] marks empty and aqua [TYPE] marks
     * filled. The checks compare plain text, so colours do not matter.
     */
    public static ItemStack createEmptyBall() {
        ItemStack ball = new ItemStack(Material.GLOWSTONE_DUST, 1);
        ItemMeta meta = ball.getItemMeta();
        meta.displayName(Component.text("몬스터볼", NamedTextColor.GOLD));
        meta.lore(List.of(Component.text("[비어있음]", NamedTextColor.GRAY)));
        ball.setItemMeta(meta);
        return ball;
    }

    public static ItemStack createFilledBall(String entityTypeName) {
        ItemStack ball = new ItemStack(Material.GLOWSTONE_DUST, 1);
        ItemMeta meta = ball.getItemMeta();
        meta.displayName(Component.text("몬스터볼", NamedTextColor.GOLD));
        meta.lore(List.of(Component.text("[" + entityTypeName + "]", NamedTextColor.AQUA)));
        ball.setItemMeta(meta);
        return ball;
    }

    /**
     * A ball is any glowstone dust whose display name, as plain text, is exactly 몬스터볼. The amount
     * and the lore are not looked at here.
     */
    public static boolean isMonsterBall(ItemStack item) {
        if (item == null || item.getType() != Material.GLOWSTONE_DUST || !item.hasItemMeta()) {
            return false;
        }
        Component name = item.getItemMeta().displayName();
        if (name == null) return false;
        String plain = PlainTextComponentSerializer.plainText().serialize(name);
        return plain.equals("몬스터볼");
    }

    /**
     * Only the first lore line is read, and a ball with no lore is not empty.
     */
    public static boolean isEmptyBall(ItemStack item) {
        if (!isMonsterBall(item)) return false;
        List<Component> lore = item.getItemMeta().lore();
        if (lore == null || lore.isEmpty()) return false;
        String loreText = PlainTextComponentSerializer.plainText().serialize(lore.get(0));
        return loreText.equals("[비어있음]");
    }

    public static boolean isFilledBall(ItemStack item) {
        if (!isMonsterBall(item)) return false;
        return !isEmptyBall(item);
    }

    /**
     * Strips every [ and ] from the first lore line, so [ZOMBIE] yields ZOMBIE. Returns null for
     * items that are not filled balls or have no lore.
     */
    public static String getCaughtEntityType(ItemStack item) {
        if (!isFilledBall(item)) return null;
        List<Component> lore = item.getItemMeta().lore();
        if (lore == null || lore.isEmpty()) return null;
        String loreText = PlainTextComponentSerializer.plainText().serialize(lore.get(0));
        // Format is [ENTITY_TYPE], strip [ and ]
        return loreText.replaceAll("[\\[\\]]", "");
    }

    @Override
    public String[] getDescription() {
        return new String[]{
            "§e§l능력명: 포켓몬마스터(Rank: S)",
            "§f- 철괴(10초): 왼손에 몬스터볼을 들고 있을 때 바라본 위치에 잡은 엔티티를 소환합니다.",
            "§f- 금괴(60초): 랜덤 몬스터볼을 지급 받습니다.",
            "§f- 패시브: 수그릴 때마다 몬스터볼을 지급 받습니다. 몬스터볼을 들고 엔티티를 우클릭하면 포획합니다."
        };
    }
}
