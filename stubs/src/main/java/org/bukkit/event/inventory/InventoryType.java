// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryType (the server API is not on Maven Central).
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"), DISPENSER(9, "Dispenser"), WORKBENCH(10, "Crafting"), BREWING(5, "Brewing"),
    HOPPER(5, "Item Hopper"), PLAYER(41, "Player"), MERCHANT(3, "Villager");

    private final int size;
    private final String title;

    InventoryType(int defaultSize, String defaultTitle) {
        this.size = defaultSize;
        this.title = defaultTitle;
    }

    public int getDefaultSize() {
        return size;
    }

    public String getDefaultTitle() {
        return title;
    }

    public enum SlotType {
        RESULT, CONTAINER, QUICKBAR, OUTSIDE
    }
}
