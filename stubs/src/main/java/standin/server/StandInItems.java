// Part of the stand-in server (the host's side, not the Bukkit API): the console's item and recipe text.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Turns console text into items and merchant recipes, and items and recipes back into text.
 * parseItem splits on '+' for enchantments and ':' for amount or level; a book gets them as stored
 * enchantments, other items wear them. parseRecipe splits on '>' and spaces, so "EMERALD WHEAT:20
 * > BREAD:6 5" gives two costs, six bread and five max uses (12 when omitted), each part going
 * through parseItem. The describe methods strip colour codes from names and lore.
 */
public final class StandInItems {
    private StandInItems() {
    }

    /**
     * MATERIAL[:amount][+enchantment:level]..., e.g. WHEAT:20 or ENCHANTED_BOOK+mending:1; a
     * book stores its enchantments, any other item carries them.
     */
    public static ItemStack parseItem(String text) {
        String[] parts = text.split("\\+");
        String[] typeAndAmount = parts[0].split(":");
        Material material = Material.getMaterial(typeAndAmount[0].toUpperCase());
        if (material == null || material.isAir()) {
            throw new IllegalArgumentException("Unknown item: " + typeAndAmount[0]);
        }
        ItemStack item = new ItemStack(material, typeAndAmount.length > 1 ? Integer.parseInt(typeAndAmount[1]) : 1);
        for (int i = 1; i < parts.length; i++) {
            String[] enchantAndLevel = parts[i].split(":");
            Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(enchantAndLevel[0].toLowerCase()));
            if (enchantment == null) {
                throw new IllegalArgumentException("Unknown enchantment: " + enchantAndLevel[0]);
            }
            int level = enchantAndLevel.length > 1 ? Integer.parseInt(enchantAndLevel[1]) : 1;
            ItemMeta meta = item.getItemMeta();
            if (meta instanceof EnchantmentStorageMeta book) {
                book.addStoredEnchant(enchantment, level, true);
            } else {
                meta.addEnchant(enchantment, level, true);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    public static ItemStack withName(ItemStack item, String name) {
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * &lt;item&gt; [&lt;item&gt;] &gt; &lt;item&gt; [maxUses], e.g. EMERALD &gt; BREAD:6 12; max uses
     * default to 12.
     */
    public static MerchantRecipe parseRecipe(String text) {
        String[] sides = text.split(">");
        if (sides.length != 2) {
            throw new IllegalArgumentException("A recipe reads <item> [<item>] > <item> [maxUses]");
        }
        String[] costs = sides[0].trim().split("\\s+");
        String[] result = sides[1].trim().split("\\s+");
        if (costs.length < 1 || costs.length > 2 || costs[0].isEmpty() || result[0].isEmpty()) {
            throw new IllegalArgumentException("A recipe reads <item> [<item>] > <item> [maxUses]");
        }
        MerchantRecipe recipe = new MerchantRecipe(parseItem(result[0]), 0, result.length > 1 ? Integer.parseInt(result[1]) : 12, true);
        for (String cost : costs) {
            recipe.addIngredient(parseItem(cost));
        }
        return recipe;
    }

    public static String describe(ItemStack item) {
        if (item == null) {
            return "nothing";
        }
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
        }
        Map<Enchantment, Integer> enchants = meta instanceof EnchantmentStorageMeta book ? book.getStoredEnchants() : item.getEnchantments();
        enchants.forEach((enchantment, level) -> text.append(" +").append(enchantment.getKey().getKey()).append(':').append(level));
        return text.toString();
    }

    /**
     * The item's name as a menu shows it, then its lore lines.
     */
    public static List<String> describeWithLore(ItemStack item) {
        List<String> lines = new ArrayList<>();
        ItemMeta meta = item.getItemMeta();
        lines.add(meta != null && meta.hasDisplayName() ? ChatColor.stripColor(meta.getDisplayName()) : describe(item));
        if (meta != null && meta.hasLore()) {
            for (String line : meta.getLore()) {
                lines.add("    " + ChatColor.stripColor(line));
            }
        }
        return lines;
    }

    public static String describe(MerchantRecipe recipe) {
        List<String> costs = new ArrayList<>();
        recipe.getIngredients().forEach(cost -> costs.add(describe(cost)));
        return String.join(" + ", costs) + " -> " + describe(recipe.getResult())
                + " (uses " + recipe.getUses() + "/" + recipe.getMaxUses() + ")";
    }
}
