package com.mitaNia.ability.listeners;

import com.mitaNia.ability.MitaNiaAbility;

import java.util.Collection;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Listener that smelts mined ores. It registers itself, handles block breaks, and provides
 * helpers that recognise raw ore drops, apply the fortune bonus, and map an ore to its
 * smelted result.
 */
public class SmeltListener implements Listener {

	private final MitaNiaAbility plugin;
	private final Random random = new Random();

	public SmeltListener(MitaNiaAbility plugin) {
		this.plugin = plugin;
		// The listener registers itself, so creating a second instance makes every break get
		// handled twice.
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}

	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {

		if (!plugin.getSettingsManager().isSmelt()) return;

		Material smeltedResult = getSmeltedResult(event.getBlock().getType());
		if (smeltedResult == null) return;

		ItemStack tool = event.getPlayer().getInventory().getItemInMainHand();

		int fortune = tool.getEnchantmentLevel(Enchantment.FORTUNE);
		boolean silkTouch = tool.getEnchantmentLevel(Enchantment.SILK_TOUCH) > 0;

		// Silk touch returns before drops are cleared, so the block keeps its normal drop.
		if (silkTouch) return;

		// Vanilla drops are switched off, so every drop below must be spawned by hand, including
		// the ones that are not raw ore.
		event.setDropItems(false);

		// Drops are read for a plain tool of the same type, so they carry no fortune bonus;
		// calculateFortuneAmount adds it once below.
		Collection<ItemStack> drops = event.getBlock().getDrops(new ItemStack(tool.getType()));

		int totalAmount = 0;

		for (ItemStack drop : drops) {
			if (isRawOre(drop.getType())) {
				totalAmount += drop.getAmount();
			} else {
				event.getBlock().getWorld().dropItemNaturally(
						event.getBlock().getLocation(),
						drop
				);
			}
		}

		if (totalAmount > 0) {
			// Fortune never adds to ancient debris, so its scrap is not rolled.
			int amount = calculateFortuneAmount(totalAmount, smeltedResult == Material.NETHERITE_SCRAP ? 0 : fortune);

			ItemStack smeltedDrop = new ItemStack(smeltedResult, amount);

			event.getBlock().getWorld().dropItemNaturally(
					event.getBlock().getLocation(),
					smeltedDrop
			);
		}
	}
	
	private int calculateFortuneAmount(int base, int fortune) {
		// Without fortune the smelted count equals the raw count, with no random rolls.
		if (fortune == 0) return base;

		int result = base;

		for (int i = 0; i < base; i++) {
			if (fortune >= 1) {
				// Each raw item rolls 0 to fortune+1, and the bonus is the roll minus one, floored
				// at zero. For example, fortune 3 rolls nextInt(5), adding 0 to 3 items, with no
				// bonus two times in five.
				int roll = random.nextInt(fortune + 2);
				result += Math.max(0, roll - 1);
			}
		}

		return result;
	}

	private boolean isRawOre(Material m) {
		return switch (m) {
			// Ancient debris drops itself, which smelts straight to scrap, so it counts here too.
			case RAW_IRON, RAW_COPPER, RAW_GOLD, ANCIENT_DEBRIS -> true;
			default -> false;
		};
	}

	private Material getSmeltedResult(Material ore) {
		return switch (ore) {
			case IRON_ORE, DEEPSLATE_IRON_ORE -> Material.IRON_INGOT;
			case COPPER_ORE, DEEPSLATE_COPPER_ORE -> Material.COPPER_INGOT;
			case GOLD_ORE, DEEPSLATE_GOLD_ORE, NETHER_GOLD_ORE -> Material.GOLD_INGOT;
			case ANCIENT_DEBRIS -> Material.NETHERITE_SCRAP;
			// Null tells onBlockBreak to leave the block's drops untouched.
			default -> null;
		};
	}
}
