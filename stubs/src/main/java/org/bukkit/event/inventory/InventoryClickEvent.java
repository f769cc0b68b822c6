// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryClickEvent (the server API is not on Maven Central).
package org.bukkit.event.inventory;

import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * This stub lacks Bukkit's setCurrentItem, getRawSlot, getCursor, isLeftClick and isRightClick, so
 * current stays null and an OUTSIDE click always reports a null current item.
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final ClickType click;
    private final InventoryAction action;
    private final SlotType slotType;
    private final int whichSlot;
    private final int rawSlot;
    private ItemStack current;

    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.slotType = type;
        this.rawSlot = slot;
        this.whichSlot = view.convertSlot(slot);
        this.click = click;
        this.action = action;
    }

    public SlotType getSlotType() {
        return slotType;
    }

    public ItemStack getCurrentItem() {
        if (slotType == SlotType.OUTSIDE) {
            return current;
        }
        return getView().getItem(rawSlot);
    }

    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    public int getSlot() {
        return whichSlot;
    }

    public InventoryAction getAction() {
        return action;
    }

    public ClickType getClick() {
        return click;
    }
}
