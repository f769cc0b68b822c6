// Stand-in for the Bukkit API's org.bukkit.inventory.ItemStack (the server API is not on Maven Central).
package org.bukkit.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

import standin.item.StandInItemFactory;

public class ItemStack implements Cloneable, ConfigurationSerializable {
    // The stand-in's own factory is used directly, so items also work before a server is set.
    private static final ItemFactory FACTORY = StandInItemFactory.INSTANCE;

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.amount = amount;
        if (damage != 0 && FACTORY.getItemMeta(type) instanceof Damageable damageable) {
            damageable.setDamage(damage);
            this.meta = damageable;
        }
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        if (meta != null) {
            meta = FACTORY.asMetaFor(meta, type);
        }
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    // Durability is the damage held in the meta, as on 1.13+ servers.
    public short getDurability() {
        return meta instanceof Damageable damageable ? (short) damageable.getDamage() : 0;
    }

    public void setDurability(short durability) {
        ItemMeta current = getItemMeta();
        if (current instanceof Damageable damageable) {
            damageable.setDamage(durability);
            setItemMeta(current);
        }
    }

    public boolean hasItemMeta() {
        return !FACTORY.equals(meta, null);
    }

    public ItemMeta getItemMeta() {
        return meta == null ? FACTORY.getItemMeta(type) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        if (!FACTORY.isApplicable(itemMeta, type)) {
            return false;
        }
        ItemMeta converted = FACTORY.asMetaFor(itemMeta, type);
        meta = converted == itemMeta ? itemMeta.clone() : converted;
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Collections.emptyMap() : meta.getEnchants();
    }

    public int removeEnchantment(Enchantment ench) {
        int level = getEnchantments().getOrDefault(ench, 0);
        if (level != 0) {
            ItemMeta current = getItemMeta();
            current.removeEnchant(ench);
            setItemMeta(current);
        }
        return level;
    }

    // Same type, durability and meta; the amount is ignored.
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.getType() && getDurability() == stack.getDurability()
                && FACTORY.equals(meta, stack.meta);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack stack && amount == stack.getAmount() && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, getDurability(), hasItemMeta() ? meta.hashCode() : 0);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }

    @Override
    public Map<String, Object> serialize() {
        // Unlike Bukkit, no "v" data-version entry is written; only type, amount when it is not 1,
        // and meta go into the map.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type.name());
        if (amount != 1) {
            result.put("amount", amount);
        }
        if (hasItemMeta()) {
            result.put("meta", meta.clone());
        }
        return result;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        // A "v" data-version entry is never read here, while Bukkit reads it when resolving the
        // stored type.
        Object typeName = args.get("type");
        Material type = typeName == null ? null : Material.matchMaterial(typeName.toString());
        if (type == null) {
            throw new IllegalArgumentException("Unknown item type: " + typeName);
        }
        int amount = args.get("amount") instanceof Number number ? number.intValue() : 1;
        ItemStack result = new ItemStack(type, amount);
        if (args.get("damage") instanceof Number damage) {
            result.setDurability(damage.shortValue());
        }
        if (args.get("meta") instanceof ItemMeta itemMeta) {
            result.setItemMeta(itemMeta);
        }
        return result;
    }
}
