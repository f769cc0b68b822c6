// Part of the stand-in server (the host's side, not the Bukkit API): a chest-like inventory of fixed size.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    private final ItemStack[] items;
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public StandInInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.type = type;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // Keeps the given ItemStack object itself, so later changes to that object show in this
        // slot; a Bukkit server stores a copy.
        items[index] = item == null || item.getType().isAir() ? null : item;
    }

    /**
     * Fills matching stacks first, then empty slots; what does not fit is returned by argument index.
     */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int remaining = stack.getAmount();
            int max = stack.getMaxStackSize();
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                ItemStack present = items[slot];
                if (present != null && present.isSimilar(stack) && present.getAmount() < max) {
                    int moved = Math.min(remaining, max - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                if (items[slot] == null) {
                    ItemStack placed = stack.clone();
                    placed.setAmount(Math.min(remaining, max));
                    items[slot] = placed;
                    remaining -= placed.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int remaining = stacks[i].getAmount();
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                ItemStack present = items[slot];
                if (present != null && present.isSimilar(stacks[i])) {
                    int taken = Math.min(remaining, present.getAmount());
                    present.setAmount(present.getAmount() - taken);
                    remaining -= taken;
                    if (present.getAmount() <= 0) {
                        items[slot] = null;
                    }
                }
            }
            if (remaining > 0) {
                ItemStack rest = stacks[i].clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        return Arrays.copyOf(items, items.length);
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        // A null item matches nothing here, so an amount of zero or less still gives true; Bukkit
        // returns false for a null item.
        int found = 0;
        for (ItemStack present : items) {
            if (present != null && present.isSimilar(item)) {
                found += present.getAmount();
            }
        }
        return found >= amount;
    }

    @Override
    public void remove(ItemStack item) {
        for (int slot = 0; slot < items.length; slot++) {
            if (item.equals(items[slot])) {
                items[slot] = null;
            }
        }
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public List<HumanEntity> getViewers() {
        return new ArrayList<>(viewers);
    }

    void addViewer(HumanEntity viewer) {
        viewers.add(viewer);
    }

    void removeViewer(HumanEntity viewer) {
        viewers.remove(viewer);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(items).iterator();
    }
}
