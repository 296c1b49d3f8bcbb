// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: the stand-in server itself.
package stubs.paper;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

/** A position in the stand-in world; its type is read from and written to the world. */
final class StubBlock implements Block {
    private final StubWorld world;
    private final int x, y, z;

    StubBlock(StubWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.typeAt(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Block getRelative(int dx, int dy, int dz) {
        return new StubBlock(world, x + dx, y + dy, z + dz);
    }

    @Override
    public Collection<ItemStack> getDrops(ItemStack tool) {
        return switch (getType()) {
            case AIR -> List.of();
            case IRON_ORE, DEEPSLATE_IRON_ORE -> ore(Material.RAW_IRON, tool);
            // Copper ore yields one raw copper before Fortune here, whereas vanilla drops two to
            // five.
            case COPPER_ORE, DEEPSLATE_COPPER_ORE -> ore(Material.RAW_COPPER, tool);
            case GOLD_ORE, DEEPSLATE_GOLD_ORE, NETHER_GOLD_ORE -> ore(Material.RAW_GOLD, tool);
            // Any other block drops one of itself whatever the tool, whereas vanilla's loot tables
            // differ, for example giving cobblestone for stone.
            default -> List.of(new ItemStack(getType()));
        };
    }

    /** One raw item times vanilla's ore bonus for the tool's Fortune: 1 to level + 1. */
    private static List<ItemStack> ore(Material raw, ItemStack tool) {
        int fortune = tool == null ? 0 : tool.getEnchantmentLevel(Enchantment.FORTUNE);
        return List.of(new ItemStack(raw, 1 + Math.max(0, ThreadLocalRandom.current().nextInt(fortune + 2) - 1)));
    }

    @Override
    public boolean breakNaturally() {
        if (getType() == Material.AIR) return false;
        for (ItemStack drop : getDrops(null)) world.dropItemNaturally(getLocation(), drop);
        setType(Material.AIR);
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StubBlock b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }
}
