package melridor.inventorymanagement.Pojo;

/**
 * A card of the home grid or a row of the settings list: its title and its icon.
 */
public class HomeMenuItem {
    private String name;
    private int iconID;

    public HomeMenuItem(String name, int iconID) {
        this.name = name;
        this.iconID = iconID;
    }

    public String getName() {
        return name;
    }

    public int getIconID() {
        return iconID;
    }
}
