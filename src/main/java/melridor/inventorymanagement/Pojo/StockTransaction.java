/*
 * Records one stock movement of a product for Cloud Firestore: which item and warehouse, the
 * quantity with its cost and selling values, the currencies, who made it, and whether it was an
 * input, a return or damaged stock. Every field except timestamp is Excluded, so each value is
 * stored under the short key on its getter and setter pair. The mapper builds instances through
 * the implicit no-argument constructor, since the class declares no other.
 */
package melridor.inventorymanagement.Pojo;

import androidx.annotation.Keep;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

@Keep
public class StockTransaction {
    @Exclude
    private String id;
    @Exclude
    private String description;
    @Exclude
    private String barcode;
    @Exclude
    private String name;
    @Exclude
    private int amountType = 0;
    @Exclude
    private int purchasePriceCurrency;
    @Exclude
    private int sellingPriceCurrency;
    @Exclude
    private String warehouseID;
    /**
     * Both totals for the movement are set by the caller rather than worked out from quantity
     * here, and they are stored as "tvbc" and "tvbp".
     */
    @Exclude
    private double totalCostValue,totalPriceValue;
    @Exclude
    private double quantity;
    /**
     * This field is not Excluded and its accessors carry no key, so it is stored as "timestamp";
     * Firestore fills in the server time when it is null on write.
     */
    @ServerTimestamp
    private Date timestamp;
    @Exclude
    private String uID;
    /**
     * Stored under "io" through isInput and setInput, whose names differ from the field's.
     */
    @Exclude //input or output of the stock
    private boolean isAnInput;
    @Exclude
    private boolean isReturnedProduct;
    @Exclude
    private boolean isDamagedProduct;

    @PropertyName("at")
    public int getAmountType() {
        return amountType;
    }

    @PropertyName("b")
    public String getBarcode() {
        return barcode;
    }

    @PropertyName("id")
    public String getId() {
        return id;
    }

    @PropertyName("n")
    public String getName() {
        return name;
    }

    @PropertyName("ppc")
    public int getPurchasePriceCurrency() {
        return purchasePriceCurrency;
    }

    @PropertyName("q")
    public double getQuantity() {
        return quantity;
    }

    @PropertyName("spc")
    public int getSellingPriceCurrency() {
        return sellingPriceCurrency;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    @PropertyName("tvbc")
    public double getTotalValueByCost() {
        return totalCostValue;
    }

    @PropertyName("tvbp")
    public double getTotalValueBySellingPrice() {
        return totalPriceValue;
    }

    @PropertyName("td")
    public String getTransactionDescription() {
        return description;
    }

    @PropertyName("wID")
    public String getWarehouseID() {
        return warehouseID;
    }

    /**
     * PropertyName fixes the key of getuID and setuID to "uID", so the lower-case spelling of the
     * method names does not change the stored key.
     */
    @PropertyName("uID")
    public String getuID() {
        return uID;
    }

    @PropertyName("dp")
    public boolean isDamagedProduct() {
        return isDamagedProduct;
    }

    @PropertyName("io")
    public boolean isInput() {
        return isAnInput;
    }

    @PropertyName("rp")
    public boolean isReturnedProduct() {
        return isReturnedProduct;
    }

    /**
     * amountType defaults to 0, so a document read without an "at" key leaves it at 0.
     */
    @PropertyName("at")
    public void setAmountType(int amountType) {
        this.amountType = amountType;
    }

    @PropertyName("b")
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    @PropertyName("dp")
    public void setDamagedProduct(boolean damagedProduct) {
        isDamagedProduct = damagedProduct;
    }

    @PropertyName("id")
    public void setId(String id) {
        this.id = id;
    }

    @PropertyName("io")
    public void setInput(boolean input) {
        isAnInput = input;
    }

    @PropertyName("n")
    public void setName(String name) {
        this.name = name;
    }

    @PropertyName("ppc")
    public void setPurchasePriceCurrency(int purchasePriceCurrency) {
        this.purchasePriceCurrency = purchasePriceCurrency;
    }

    @PropertyName("q")
    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    @PropertyName("rp")
    public void setReturnedProduct(boolean returnedProduct) {
        isReturnedProduct = returnedProduct;
    }

    @PropertyName("spc")
    public void setSellingPriceCurrency(int sellingPriceCurrency) {
        this.sellingPriceCurrency = sellingPriceCurrency;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @PropertyName("tvbc")
    public void setTotalValueByCost(double totalCostValue) {
        this.totalCostValue = totalCostValue;
    }

    @PropertyName("tvbp")
    public void setTotalValueBySellingPrice(double totalPriceValue) {
        this.totalPriceValue = totalPriceValue;
    }

    @PropertyName("td")
    public void setTransactionDescription(String description) {
        this.description = description;
    }

    @PropertyName("wID")
    public void setWarehouseID(String warehouseID) {
        this.warehouseID = warehouseID;
    }

    @PropertyName("uID")
    public void setuID(String uID) {
        this.uID = uID;
    }
}
