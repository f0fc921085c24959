/*
 * Holds one sold line of an order, as kept in OrderSummary's product list: product id, name and
 * image, how much was sold, and its cost, price and tax totals. It is stored in Cloud Firestore
 * under the short keys on its annotated accessors, because every field is Excluded.
 */
package melridor.inventorymanagement.Pojo;

import androidx.annotation.Keep;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;

@Keep
public class SummaryProduct {
    @Exclude
    private String id,name,imageUrl;
    @Exclude
    private int amountType=0;
    /**
     * All four are plain stored values, and nothing here derives a total from soldQuantity, so the
     * caller supplies each one.
     */
    @Exclude
    private double soldQuantity, totalCost, totalPrice, taxAmount;
    @Exclude
    private int priceCurrency;
    @PropertyName("at")
    public int getAmountType() { return amountType; }

    @PropertyName("id")
    public String getId() { return id; }

    @PropertyName("iUrl")
    public String getImageUrl() { return imageUrl; }

    @PropertyName("n")
    public String getName() { return name; }

    @PropertyName("pc")
    public int getPriceCurrency() {return priceCurrency; }

    @PropertyName("sq")
    public double getSoldQuantity() { return soldQuantity; }

    /**
     * Stored under "tta", while the total price uses "tip"; these keys do not follow the field
     * names.
     */
    @PropertyName("tta")
    public double getTaxAmount() { return taxAmount; }

    @PropertyName("tc")
    public double getTotalCost() { return totalCost; }

    @PropertyName("tip")
    public double getTotalPrice() { return totalPrice; }

    @PropertyName("at")
    public void setAmountType(int amountType) { this.amountType = amountType; }

    @PropertyName("id")
    public void setId(String id) { this.id = id; }

    @PropertyName("iUrl")
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    @PropertyName("n")
    public void setName(String name) { this.name = name; }

    @PropertyName("pc")
    public void setPriceCurrency(int priceCurrency) { this.priceCurrency = priceCurrency; }

    @PropertyName("sq")
    public void setSoldQuantity(double soldQuantity) { this.soldQuantity = soldQuantity; }

    @PropertyName("tta")
    public void setTaxAmount(double taxAmount) {this.taxAmount = taxAmount;}

    @PropertyName("tc")
    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    @PropertyName("tip")
    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }
}
