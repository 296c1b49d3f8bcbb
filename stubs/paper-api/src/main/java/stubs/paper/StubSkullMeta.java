// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: the stand-in server itself.
package stubs.paper;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

import java.util.Objects;

final class StubSkullMeta extends StubItemMeta implements SkullMeta {
    private OfflinePlayer owner;

    @Override
    void copyInto(StubItemMeta copy) {
        ((StubSkullMeta) copy).owner = owner;
    }

    @Override
    public OfflinePlayer getOwningPlayer() {
        return owner;
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(owner, ((StubSkullMeta) o).owner);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
