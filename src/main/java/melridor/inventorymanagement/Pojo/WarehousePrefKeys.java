/*
 * Key names for storing the selected warehouse position and its expiry time.
 */
package melridor.inventorymanagement.Pojo;

public class WarehousePrefKeys {
    public static String SELECTED_WAREHOUSE_EXPIRE_TIME = "selectedWarehouseExpireTime";
    public static String LAST_SELECTED_WAREHOUSE_POS = "lastSelectedWarehouse";
}
