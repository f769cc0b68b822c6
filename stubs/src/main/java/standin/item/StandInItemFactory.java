// Stand-in server's own org.bukkit.inventory.ItemFactory, making and converting StandInItemMeta.
package standin.item;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemFactory implements ItemFactory {
    // Shared by ItemStack; the server may hand out this one or a new instance, they behave the same.
    public static final StandInItemFactory INSTANCE = new StandInItemFactory();

    public StandInItemFactory() {
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        if (material == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        return StandInItemMeta.forMaterial(material);
    }

    @Override
    public boolean isApplicable(ItemMeta meta, Material material) {
        return meta != null && material != null && own(meta).applicableTo(material);
    }

    // Null and an empty meta count as equal, as they do for items.
    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        if (meta1 == meta2) {
            return true;
        }
        boolean empty1 = meta1 == null || own(meta1).isEmpty();
        boolean empty2 = meta2 == null || own(meta2).isEmpty();
        if (empty1 || empty2) {
            return empty1 && empty2;
        }
        return meta1.equals(meta2);
    }

    @Override
    public ItemMeta asMetaFor(ItemMeta meta, Material material) {
        if (material == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        return meta == null ? null : own(meta).asMetaFor(material);
    }

    private static StandInItemMeta own(ItemMeta meta) {
        if (!(meta instanceof StandInItemMeta standIn)) {
            throw new IllegalArgumentException("Meta of " + meta.getClass() + " not created by " + StandInItemFactory.class.getName());
        }
        return standIn;
    }
}
