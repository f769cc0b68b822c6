// Stand-in server's own org.bukkit.inventory.meta.ItemMeta: a plain meta plus the enchanted-book and skull kinds.
package standin.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

import standin.server.inventory.CraftMetaItem;

public class StandInItemMeta extends CraftMetaItem implements ItemMeta, Damageable {
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private int damage;
    private StandInPersistentDataContainer persistentData = new StandInPersistentDataContainer();

    public StandInItemMeta() {
    }

    // The meta kind a material gets: stored enchantments for ENCHANTED_BOOK, a skull for heads, plain otherwise.
    public static StandInItemMeta forMaterial(Material material) {
        if (material == null || material.isAir()) {
            return null;
        }
        if (material == Material.ENCHANTED_BOOK) {
            return new EnchantedBook();
        }
        // Only three meta kinds exist here. CraftBukkit's factory gives many other materials their
        // own meta types, such as potions, banners, books and leather armor, and all of those get
        // the plain meta here.
        return isHead(material) ? new Skull() : new StandInItemMeta();
    }

    private static boolean isHead(Material material) {
        return material.name().endsWith("_HEAD") || material.name().endsWith("_SKULL");
    }

    public boolean applicableTo(Material material) {
        return material != null && !material.isAir();
    }

    // A meta for the material carrying over what it can: everything for the same kind, the common part otherwise.
    public StandInItemMeta asMetaFor(Material material) {
        StandInItemMeta target = forMaterial(material);
        if (target == null) {
            return null;
        }
        // A meta of the same kind always comes back as a copy here, whereas CraftBukkit's factory
        // may return the very meta it was given.
        if (target.getClass() == getClass()) {
            return clone();
        }
        target.displayName = displayName;
        target.lore = lore == null ? null : new ArrayList<>(lore);
        target.customModelData = customModelData;
        target.enchants = new LinkedHashMap<>(enchants);
        target.flags = EnumSet.copyOf(flags);
        target.unbreakable = unbreakable;
        target.damage = damage;
        target.persistentData = persistentData.copy();
        return target;
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null && enchants.isEmpty() && flags.isEmpty()
                && !unbreakable && damage == 0 && persistentData.isEmpty();
    }

    protected String metaType() {
        return "UNSPECIFIC";
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        return putEnchant(enchants, ench, level, ignoreLevelRestriction);
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchants.remove(ench) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public StandInPersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            copy.persistentData = persistentData.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("meta-type", metaType());
        if (displayName != null) {
            // The display name and lore are written as the plain strings that were set, whereas
            // CraftBukkit keeps them as chat components and writes them out as JSON text.
            result.put("display-name", displayName);
        }
        if (lore != null) {
            result.put("lore", new ArrayList<>(lore));
        }
        if (customModelData != null) {
            result.put("custom-model-data", customModelData);
        }
        if (!enchants.isEmpty()) {
            result.put("enchants", writeEnchants(enchants));
        }
        if (!flags.isEmpty()) {
            List<String> names = new ArrayList<>();
            flags.forEach(flag -> names.add(flag.name()));
            result.put("ItemFlags", names);
        }
        if (unbreakable) {
            result.put("Unbreakable", true);
        }
        if (damage != 0) {
            result.put("Damage", damage);
        }
        if (!persistentData.isEmpty()) {
            result.put("PublicBukkitValues", persistentData.serialize());
        }
        return result;
    }

    public static StandInItemMeta deserialize(Map<String, Object> map) {
        Object type = map.get("meta-type");
        // A missing or unknown meta-type falls back to a plain meta here, whereas CraftBukkit
        // rejects it with an IllegalArgumentException.
        StandInItemMeta result = "ENCHANTED".equals(type) ? new EnchantedBook()
                : "SKULL".equals(type) ? new Skull() : new StandInItemMeta();
        result.read(map);
        return result;
    }

    protected void read(Map<String, Object> map) {
        displayName = map.get("display-name") == null ? null : map.get("display-name").toString();
        if (map.get("lore") instanceof List<?> lines) {
            List<String> text = new ArrayList<>();
            lines.forEach(line -> text.add(String.valueOf(line)));
            setLore(text);
        }
        customModelData = map.get("custom-model-data") instanceof Number number ? number.intValue() : null;
        enchants = readEnchants(map.get("enchants"));
        if (map.get("ItemFlags") instanceof List<?> names) {
            // An unknown flag name throws IllegalArgumentException from valueOf here, whereas
            // CraftBukkit skips names that no longer match an ItemFlag.
            names.forEach(name -> flags.add(ItemFlag.valueOf(String.valueOf(name))));
        }
        unbreakable = Boolean.TRUE.equals(map.get("Unbreakable"));
        damage = map.get("Damage") instanceof Number number ? number.intValue() : 0;
        persistentData = StandInPersistentDataContainer.deserialize(
                map.get("PublicBukkitValues") instanceof Map<?, ?> values ? values : null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        StandInItemMeta other = (StandInItemMeta) obj;
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && Objects.equals(customModelData, other.customModelData) && enchants.equals(other.enchants)
                && flags.equals(other.flags) && unbreakable == other.unbreakable && damage == other.damage
                && persistentData.equals(other.persistentData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), displayName, lore, customModelData, enchants, flags, unbreakable,
                damage, persistentData);
    }

    @Override
    public String toString() {
        return metaType() + "_META:" + serialize();
    }

    static boolean putEnchant(Map<Enchantment, Integer> target, Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (ench == null) {
            throw new IllegalArgumentException("Enchantment cannot be null");
        }
        if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) {
            return false;
        }
        Integer old = target.put(ench, level);
        return old == null || old != level;
    }

    static Map<String, Integer> writeEnchants(Map<Enchantment, Integer> enchants) {
        Map<String, Integer> result = new LinkedHashMap<>();
        enchants.forEach((ench, level) -> result.put(ench.getKey().toString(), level));
        return result;
    }

    static Map<Enchantment, Integer> readEnchants(Object value) {
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        if (value instanceof Map<?, ?> map) {
            map.forEach((name, level) -> {
                NamespacedKey key = NamespacedKey.fromString(String.valueOf(name).toLowerCase(java.util.Locale.ROOT));
                Enchantment ench = key == null ? null : Enchantment.getByKey(key);
                if (ench == null) {
                    ench = Enchantment.getByName(String.valueOf(name));
                }
                if (ench != null && level instanceof Number number) {
                    result.put(ench, number.intValue());
                }
            });
        }
        return result;
    }

    // Meta of an ENCHANTED_BOOK: its enchantments are stored, not applied.
    public static class EnchantedBook extends StandInItemMeta implements EnchantmentStorageMeta {
        private Map<Enchantment, Integer> stored = new LinkedHashMap<>();

        public EnchantedBook() {
        }

        @Override
        public boolean applicableTo(Material material) {
            return material == Material.ENCHANTED_BOOK;
        }

        @Override
        public boolean isEmpty() {
            return super.isEmpty() && stored.isEmpty();
        }

        @Override
        protected String metaType() {
            return "ENCHANTED";
        }

        @Override
        public Map<Enchantment, Integer> getStoredEnchants() {
            return new LinkedHashMap<>(stored);
        }

        @Override
        public boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
            return putEnchant(stored, ench, level, ignoreLevelRestriction);
        }

        @Override
        public EnchantedBook clone() {
            EnchantedBook copy = (EnchantedBook) super.clone();
            copy.stored = new LinkedHashMap<>(stored);
            return copy;
        }

        @Override
        public Map<String, Object> serialize() {
            Map<String, Object> result = super.serialize();
            if (!stored.isEmpty()) {
                result.put("stored-enchants", writeEnchants(stored));
            }
            return result;
        }

        @Override
        protected void read(Map<String, Object> map) {
            super.read(map);
            stored = readEnchants(map.get("stored-enchants"));
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj) && stored.equals(((EnchantedBook) obj).stored);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + stored.hashCode();
        }
    }

    // Meta of a head: an owner given by name, by player or as a full profile with a skin.
    public static class Skull extends StandInItemMeta implements SkullMeta {
        private PlayerProfile profile;

        public Skull() {
        }

        @Override
        public boolean applicableTo(Material material) {
            return material != null && isHead(material);
        }

        @Override
        public boolean isEmpty() {
            return super.isEmpty() && profile == null;
        }

        @Override
        protected String metaType() {
            return "SKULL";
        }

        @Override
        public boolean setOwner(String owner) {
            if (owner == null || owner.isEmpty()) {
                profile = null;
            } else if (owner.length() > 16) {
                return false;
            } else {
                profile = new StandInPlayerProfile(null, owner);
            }
            return true;
        }

        @Override
        public boolean setOwningPlayer(OfflinePlayer owner) {
            if (owner == null) {
                profile = null;
                return true;
            }
            try {
                profile = new StandInPlayerProfile(owner.getUniqueId(), owner.getName());
            } catch (IllegalArgumentException e) {
                return false;
            }
            return true;
        }

        @Override
        public void setOwnerProfile(PlayerProfile profile) {
            this.profile = profile == null ? null : profile.clone();
        }

        @Override
        public Skull clone() {
            Skull copy = (Skull) super.clone();
            copy.profile = profile == null ? null : profile.clone();
            return copy;
        }

        @Override
        public Map<String, Object> serialize() {
            Map<String, Object> result = super.serialize();
            if (profile != null) {
                result.put("skull-owner", profile.clone());
            }
            return result;
        }

        @Override
        protected void read(Map<String, Object> map) {
            super.read(map);
            Object owner = map.get("skull-owner");
            if (owner instanceof PlayerProfile playerProfile) {
                profile = playerProfile.clone();
            } else if (owner instanceof Map<?, ?> profileMap) {
                Map<String, Object> copy = new LinkedHashMap<>();
                profileMap.forEach((key, value) -> copy.put(String.valueOf(key), value));
                profile = StandInPlayerProfile.deserialize(copy);
            } else if (owner instanceof String name) {
                setOwner(name);
            }
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj) && Objects.equals(profile, ((Skull) obj).profile);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + Objects.hashCode(profile);
        }
    }
}
