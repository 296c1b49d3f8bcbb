/*
 * Applies passive effects tied to each player's ability, both on a one-second repeating task and
 * through Bukkit event handlers. Constructing the object registers it as a listener and starts the
 * timer, so no other setup call is needed. Each path looks up the player's ability in the plugin's
 * ability manager and acts only when that ability is an instance of a specific class. Players with
 * no ability are skipped. Static maps kept on the ability classes are read here to keep summoned
 * mobs off their owners and to set off glass traps. Frog boots get Feather Falling 5 from the
 * timer, while both the timer and the inventory-click handler strip level 5 from main-inventory
 * slots.
 */
package com.mitaNia.ability.listeners;

import com.mitaNia.ability.MitaNiaAbility;
import com.mitaNia.ability.abilities.impl.AntManAbility;
import com.mitaNia.ability.abilities.impl.BombMinerAbility;
import com.mitaNia.ability.abilities.impl.ChefAbility;
import com.mitaNia.ability.abilities.impl.DruidAbility;
import com.mitaNia.ability.abilities.impl.EggSteamerAbility;
import com.mitaNia.ability.abilities.impl.FisherAbility;
import com.mitaNia.ability.abilities.impl.FlashAbility;
import com.mitaNia.ability.abilities.impl.FrogAbility;
import com.mitaNia.ability.abilities.impl.GlassArtisanAbility;
import com.mitaNia.ability.abilities.impl.IceMageAbility;
import com.mitaNia.ability.abilities.impl.JesterAbility;
import com.mitaNia.ability.abilities.impl.MusicianAbility;
import com.mitaNia.ability.abilities.impl.SandHellAbility;
import com.mitaNia.ability.abilities.impl.VampireAbility;
import com.mitaNia.ability.abilities.impl.WeatherChildAbility;
import com.mitaNia.ability.abilities.impl.WerewolfAbility;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class PassiveListener implements Listener {

    private final MitaNiaAbility plugin;
    private BukkitTask passiveTask;

    public PassiveListener(MitaNiaAbility plugin) {
        this.plugin = plugin;
        // Registration happens inside the constructor, so creating an instance is enough for it to
        // start receiving events.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // Called after registration, with a zero delay, so the first pass runs on the next server
        // tick.
        startPassiveTask();
    }

    // ========== 주기적 패시브 효과 ==========

    private int passiveTick = 0;

    /**
     * Each pass walks every online player once, and one player can match several branches. Each
     * pass gives potion effects that last two or three seconds, longer than the one-second period,
     * so they do not lapse while the ability is held. They run out soon after a condition stops
     * holding.
     */
    private void startPassiveTask() {
        // 1초(20틱) 주기로 실행
        passiveTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Counts passes: one per second. The egg branch tests passiveTick % 2 == 0, so it
            // fires on passes 2, 4, 6 and so on, which is once every two seconds.
            passiveTick++;
            for (var player : Bukkit.getOnlinePlayers()) {
                var ability = plugin.getAbilityManager().getAbility(player.getUniqueId());
                if (ability == null) continue;

                // 개구리 인간: 점프 강화
                if (ability instanceof FrogAbility) {
                    // Jump Boost at amplifier 4, which is level V, lasts 60 ticks and is reapplied
                    // only when it is missing or weaker. The three false flags hide the ambient
                    // look, the particles and the icon.
                    var effect = player.getPotionEffect(PotionEffectType.JUMP_BOOST);
                    if (effect == null || effect.getAmplifier() < 4) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 60, 4, false, false, false));
                    }
                }

                // 뱀파이어: 근처 박쥐 5마리 이상 → 힘 1
                if (ability instanceof VampireAbility) {
                    // The box extends 5 blocks from the player on each axis, and only Bat entities
                    // are counted.
                    long batCount = player.getNearbyEntities(5, 5, 5).stream()
                            .filter(e -> e instanceof Bat)
                            .count();
                    if (batCount >= 5) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 60, 0, false, false, false));
                    }
                }

                // 모래 지옥: 모래/붉은 모래 위 힘 1
                if (ability instanceof SandHellAbility) {
                    // Reads the block one below the feet, using whole-block coordinates. While the
                    // player is jumping this is usually air, so no effect is given on that pass.
                    var below = player.getWorld().getBlockAt(
                            player.getLocation().getBlockX(),
                            player.getLocation().getBlockY() - 1,
                            player.getLocation().getBlockZ());
                    if (below.getType() == Material.SAND || below.getType() == Material.RED_SAND) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 40, 0, false, false, false));
                    }
                }

                // 얼음 마법사: 파란 얼음 위 속도 + 저항
                if (ability instanceof IceMageAbility) {
                    // Same below-the-feet lookup as the sand branch, so the check fails while the
                    // player is airborne.
                    var below = player.getWorld().getBlockAt(
                            player.getLocation().getBlockX(),
                            player.getLocation().getBlockY() - 1,
                            player.getLocation().getBlockZ());
                    if (below.getType() == Material.BLUE_ICE) {
                        // Speed amplifier 1, which is Speed II, together with Resistance I, both
                        // for 40 ticks.
                        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 1, false, false, false));
                        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 40, 0, false, false, false));
                    }
                }

                // 늑대인간: 밤이면 자동 늑대 변신
                if (ability instanceof WerewolfAbility werewolf) {
                    // World time of day runs from 0 to 23999. With strict bounds, 13000 and 23000
                    // count as day and 18000 counts as night.
                    long time = player.getWorld().getTime();
                    boolean isNight = time > 13000 && time < 23000;
                    // The form changes only when night and the stored form state disagree, so
                    // activate and deactivate each run once per transition rather than every
                    // second.
                    if (isNight && !werewolf.isNightForm(player.getUniqueId())) {
                        werewolf.activateNightForm(player);
                    } else if (!isNight && werewolf.isNightForm(player.getUniqueId())) {
                        werewolf.deactivateNightForm(player);
                    }
                }

                // 셰프: 지속적 포화 효과
                if (ability instanceof ChefAbility) {
                    // Saturation is added for 40 ticks when the player does not already have it.
                    var effect = player.getPotionEffect(PotionEffectType.SATURATION);
                    if (effect == null || effect.getAmplifier() < 0) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.SATURATION, 40, 0, false, false, false));
                    }
                }

                // 플래시: 계속되는 속도 2
                if (ability instanceof FlashAbility) {
                    // Speed is added only when missing or below amplifier 1, so a Speed of level
                    // II or higher from another source is left unchanged.
                    var effect = player.getPotionEffect(PotionEffectType.SPEED);
                    if (effect == null || effect.getAmplifier() < 1) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 60, 1, false, false, false));
                    }
                }

                // 날씨 아이: 화염 저항 + 수중 호흡 유지
                if (ability instanceof WeatherChildAbility) {
                    // Each effect is added only when absent, so an existing one is not refreshed
                    // until it expires. A gap of up to one pass can follow that expiry.
                    var fireResistance = player.getPotionEffect(PotionEffectType.FIRE_RESISTANCE);
                    if (fireResistance == null) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 60, 0, false, false, false));
                    }
                    var waterBreathing = player.getPotionEffect(PotionEffectType.WATER_BREATHING);
                    if (waterBreathing == null) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 60, 0, false, false, false));
                    }
                }

                // 초능력 달걀: 2초마다 갱신
                if (ability instanceof EggSteamerAbility && passiveTick % 2 == 0) {
                    // Runs only on even passes, as worked through for passiveTick above.
                    EggSteamerAbility.giveEggPassive(player);
                }

                // 음유시인: 지역 변화 감지 및 보스바 유지
                if (ability instanceof MusicianAbility musician) {
                    // Handed to the Musician instance every pass, so its boss bar is kept up even
                    // when the player stands still.
                    musician.updateLocationBossBar(player);
                }

                // 폭파 광부: 폭발 방어 지속 적용
                if (ability instanceof BombMinerAbility bombMiner) {
                    // Handed to the Bomb Miner instance every pass. The inventory-click handler
                    // also calls it, one tick after a click.
                    bombMiner.maintainBlastProtection(player);
                }

                // 개구리 인간: 부츠에 가벼운 착지 적용 및 인벤토리 슬롯 확인
                if (ability instanceof FrogAbility) {
                    // 부츠 착용 확인
                    ItemStack boots = player.getInventory().getBoots();
                    // Empty boot slots and air are skipped.
                    if (boots != null && boots.getType() != Material.AIR) {
                        ItemMeta bootsMeta = boots.getItemMeta();
                        // Boots that already have Feather Falling at any level are left as they
                        // are. Otherwise level 5 is added, and the true flag lets it go past the
                        // normal level cap.
                        if (bootsMeta != null && !bootsMeta.hasEnchant(Enchantment.FEATHER_FALLING)) {
                            bootsMeta.addEnchant(Enchantment.FEATHER_FALLING, 5, true);
                            // getItemMeta returns a copy, so the meta has to be set back on the
                            // stack and the boots written back to the armor slot.
                            boots.setItemMeta(bootsMeta);
                            player.getInventory().setBoots(boots);
                        }
                    }
                    
                    // 인벤토리 슬롯(0~35)의 아이템 확인
                    for (int i = 0; i <= 35; i++) {
                        // Slots 0 to 35 cover the hotbar and main storage. The armor slots,
                        // including the worn boots, are never visited.
                        ItemStack item = player.getInventory().getItem(i);
                        if (item != null && item.getType() != Material.AIR) {
                            ItemMeta m = item.getItemMeta();
                            // Only level 5 is removed, which is the level this task puts on boots,
                            // one above the IV an anvil or enchanting table gives; Feather Falling
                            // at any other level is left alone. Boots taken off are found here on
                            // the next pass and lose the enchant.
                            if (m != null && m.getEnchantLevel(Enchantment.FEATHER_FALLING) == 5) {
                                // 가벼운 착지 5 제거
                                m.removeEnchant(Enchantment.FEATHER_FALLING);
                                // Writes the changed meta copy back onto the stack read from this
                                // slot.
                                item.setItemMeta(m);
                            }
                        }
                    }
                }
            }
        }, 0L, 20L); // 20틱(1초)마다
    }

    // ========== 개구리 인간: 낙하 데미지 감소 ==========

    @EventHandler
    public void onFall(EntityDamageEvent event) {
        // Only fall damage to players is handled. Every other entity and damage cause passes
        // through unchanged.
        if (!(event.getEntity() instanceof Player player)) return;
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;

        var ability = plugin.getAbilityManager().getAbility(player.getUniqueId());
        // The Frog takes a tenth of the damage, so a 12-point fall deals 1.2.
        if (ability instanceof FrogAbility) {
            // 낙하 데미지 90% 감소
            event.setDamage(event.getDamage() * 0.1);
        }
    }

    // ========== 낚시꾼: 낚시 낚아채기 ==========

    @EventHandler
    public void onFishingHit(PlayerFishEvent event) {
        // Only acts when the hook has caught an entity. Other fishing states, such as catching a
        // fish, are ignored.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_ENTITY) return;
        Player fisher = event.getPlayer();

        var ability = plugin.getAbilityManager().getAbility(fisher.getUniqueId());
        // Players whose ability is not Fisher keep normal fishing.
        if (!(ability instanceof FisherAbility)) return;

        Entity caught = event.getCaught();
        if (caught == null) return;

        // Cancelling stops the vanilla reel-in pull. The upward velocity of 1.5 set next takes its
        // place, and the hook is then removed by hand.
        event.setCancelled(true);

        // 낚아채기: 대상을 위로 띄움
        caught.setVelocity(new Vector(0, 1.5, 0));

        // 낚싯바늘 제거
        event.getHook().remove();

        // 이펙트
        caught.getWorld().spawnParticle(Particle.FALLING_WATER, caught.getLocation(), 15, 0.3, 0.3, 0.3, 0.1);

        // Only a caught player gets a chat message. Other entities are just launched.
        if (caught instanceof Player hooked) {
            hooked.sendMessage(Component.text("\ub09a\uc2dc\uafbc\uc5d0\uac8c \ub09a\ud614\uc2b5\ub2c8\ub2e4!", NamedTextColor.AQUA));
        }
    }

    // ========== 개미인간: 능력 플레이어에게 좀벌레·거미 무해 ==========

    @EventHandler
    public void onEntityTarget(EntityTargetLivingEntityEvent event) {
        // 좀벌레, 거미가 능력이 있는 플레이어를 공격 못하게
        if (event.getEntityType() == EntityType.SILVERFISH ||
                event.getEntityType() == EntityType.SPIDER ||
                event.getEntityType() == EntityType.CAVE_SPIDER) {
            // Silverfish, spiders and cave spiders never target an Ant Man player, whoever spawned
            // them.
            if (event.getTarget() instanceof Player target) {
                var ability = plugin.getAbilityManager().getAbility(target.getUniqueId());
                if (ability instanceof AntManAbility) {
                    event.setCancelled(true);
                    // Returns at once, since a cancelled target needs no owner check.
                    return;
                }
            }
        }
        
        // 소환된 몹은 소환한 플레이어를 타겟으로 설정하지 못하게 (개미인간 & 드루이드)
        UUID mobUuid = event.getEntity().getUniqueId();
        
        // The map links a summoned mob's UUID to its owner's UUID, so a mob the Ant Man spawned
        // cannot target that player.
        if (AntManAbility.silverfishOwners.containsKey(mobUuid)) {
            UUID ownerUuid = AntManAbility.silverfishOwners.get(mobUuid);
            // The target is checked for null first, because the event can fire with no target. The
            // cancel applies only when the target is the owner, so other players can still be
            // targeted.
            if (event.getTarget() != null && event.getTarget().getUniqueId().equals(ownerUuid)) {
                event.setCancelled(true);
                return;
            }
        }
        
        // Druid-summoned mobs are kept off their summoner in the same way.
        if (DruidAbility.druidMobs.containsKey(mobUuid)) {
            UUID summonerUuid = DruidAbility.druidMobs.get(mobUuid);
            if (event.getTarget() != null && event.getTarget().getUniqueId().equals(summonerUuid)) {
                event.setCancelled(true);
            }
        }
    }

    // ========== 폭파 광부 & 개구리 인간: 부츠 즉시 보호 적용 ==========

    @EventHandler
    public void onInventoryClickForArmor(InventoryClickEvent event) {
        // Only clicks made by players are handled.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        
        var ability = plugin.getAbilityManager().getAbility(player.getUniqueId());
        // Other abilities return before anything is scheduled.
        if (!(ability instanceof BombMinerAbility) && !(ability instanceof FrogAbility)) return;
        
        // 다음 틱에 실행 (아이템 이동이 완료된 후)
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The task runs one tick after the click, once the item move has finished. By then the
            // player may have left. The ability used is the one captured at click time.
            if (!player.isOnline()) return;
            
            // 폭파 광부: 폭발 방어 즉시 적용
            if (ability instanceof BombMinerAbility bombMiner) {
                bombMiner.maintainBlastProtection(player);
            }
            
            // 개구리 인간: 부츠 외 아이템의 가벼운 착지 5 제거
            if (ability instanceof FrogAbility) {
                // The worn boots are read once, before the loop, and each slot is compared against
                // them.
                var boots = player.getInventory().getBoots();
                for (int i = 0; i <= 35; i++) {
                    var item = player.getInventory().getItem(i);
                    // Skips the stack that is equal to the worn boots, so a main-inventory copy of
                    // the boots keeps Feather Falling 5; the periodic task does not make this
                    // exception.
                    if (item != null && item.getType() != Material.AIR && (boots == null || !item.equals(boots))) {
                        // Same level-5 removal as in the timer, applied one tick after the click
                        // instead of at the next pass.
                        var m = item.getItemMeta();
                        if (m != null && m.getEnchantLevel(Enchantment.FEATHER_FALLING) == 5) {
                            m.removeEnchant(Enchantment.FEATHER_FALLING);
                            item.setItemMeta(m);
                        }
                    }
                }
            }
        }, 1L);
    }

    // ========== 플레이어 위치 변경 감지 ==========

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // 블록이 바뀔 때만 확인
        if (!event.hasChangedBlock()) return;
        
        // Only runs when the player has moved into a different block.
        Player player = event.getPlayer();
        var ability = plugin.getAbilityManager().getAbility(player.getUniqueId());
        // A Jester is swapped for the ability it currently holds, so the branches below see Glass
        // Artisan or Musician while that ability is borrowed. The timer and the other handlers do
        // not make this swap.
        if (ability instanceof JesterAbility jester) ability = jester.getCurrentAbility(player.getUniqueId());
        
        // 유리의 장인 패시브 효과
        if (ability instanceof GlassArtisanAbility artisan) {
            artisan.onPlayerMove(player);
        }
        
        // 음유시인 위치 감지
        if (ability instanceof MusicianAbility musician) {
            musician.onPlayerMove(player);
        }
        
        // 유리의 장인 트랩 유리 블록 감지 (플레이어 발 아래)
        Location blockLoc = new Location(
            player.getWorld(),
            player.getLocation().getBlockX(),
            player.getLocation().getBlockY() - 1,
            player.getLocation().getBlockZ()
        );
        
        // Location equality compares the world, x, y, z, yaw and pitch. Trap keys only match if
        // they were stored with whole-block coordinates and zero yaw and pitch, as built here.
        if (GlassArtisanAbility.trapGlassBlocks.containsKey(blockLoc)) {
            UUID ownerUuid = GlassArtisanAbility.trapGlassBlocks.get(blockLoc);
            // 설치한 플레이어가 아닐 경우에만 작동
            if (!player.getUniqueId().equals(ownerUuid)) {
                GlassArtisanAbility.triggerTrap(blockLoc, player.getWorld());
            }
        }
    }
}
