/*
 * Models one stock item in a warehouse, both for the Firebase Realtime Database and for passing
 * between Android screens as a Parcelable. Every field is Excluded, so stored data goes through
 * the getter and setter pairs under short PropertyName keys. The cart values and derived totals
 * use Excluded accessors, so they are parceled but never stored. Stock quantity and prices feed
 * the stock value getters, while cart price, cart quantity and tax rate feed the cart and tax
 * getters. equals and hashCode identify a product by product id plus warehouse id, while ordering
 * uses the name.
 */
package melridor.inventorymanagement.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

@Keep
public class Product implements Parcelable, Comparable<Product> {
    @Exclude
    private String barcode,name,description;
    @Exclude
    private String brand;
    @Exclude
    private String productModel;
    @Exclude
    private String expirationDate;
    @Exclude
    private String stockCode;
    @Exclude
    private double quantity = 0;
    @Exclude
    private String productColor;
    @Exclude
    private String productSizes;
    @Exclude
    private String category;
    @Exclude
    private String gender;
    @Exclude
    private double lowQuantityAlertValue;
    @Exclude
    private double perPurchasePrice = 0,perSellingPrice = 0;
    /**
     * This field is public but Excluded, so the stored "at" key comes only from getAmountType and
     * setAmountType.
     */
    @Exclude
    public int at = 0;
    @Exclude
    private int costCurrency = 0, priceCurrency = 0;
    @Exclude
    private double taxRate = 0D;
    /**
     * supplierName and supplierPhone have no getter or setter, so only the nine-argument
     * constructor or a Parcel fills them, and they are never stored in the database.
     */
    @Exclude
    private String supplierName,supplierPhone,iUrl,warehouseID,productID;
    /**
     * Unit price of the item in a cart; getTaxAmount treats this price as already including tax.
     */
    @Exclude
    private double cartItemPrice;
    @Exclude
    private double cartItemQuantity;
    /**
     * No-argument constructor the database mapper uses to create an instance before calling the
     * setters.
     */
    public Product(){}

    /**
     * Lowers the cart count by one only while it is at least 2. So 3 becomes 2 and 2 becomes 1,
     * but 1 stays 1, and so does 1.5.
     */
    @Exclude
    public void decreaseCartItemQuantity() {
        if(cartItemQuantity >= 2)
            cartItemQuantity -= 1D;
    }

    @PropertyName("at")
    public int getAmountType() {
        return at;
    }

    @PropertyName("pb")
    public String getBarcode() {
        return barcode;
    }

    @PropertyName("b")
    public String getBrand() {
        return brand;
    }

    @Exclude
    public double getCartItemPrice() {
        return cartItemPrice;
    }

    @Exclude
    public double getCartItemQuantity() {
        return cartItemQuantity;
    }

    /**
     * Cart quantity times unit price; for example, 3 units at 4.50 give 13.50.
     */
    @Exclude
    public double getCartItemTotalPrice() {
        return getCartItemQuantity() * getCartItemPrice();
    }

    @PropertyName("cat")
    public String getCategory() {
        return category;
    }

    @PropertyName("cc")
    public int getCostCurrency() {
        return costCurrency;
    }

    @PropertyName("d")
    public String getDescription() {
        return description;
    }

    @PropertyName("ed")
    public String getExpirationDate() {
        return expirationDate;
    }

    @PropertyName("g")
    public String getGender() {
        return gender;
    }

    @PropertyName("iUrl")
    public String getImageUrl() {
        return iUrl;
    }

    @PropertyName("lq")
    public double getLowQuantityAlertValue() {
        return lowQuantityAlertValue;
    }

    @PropertyName("n")
    public String getName() {
        return name;
    }

    @PropertyName("ppp")
    public double getPerPurchasePrice() {
        return perPurchasePrice;
    }

    @PropertyName("psp")
    public double getPerSellingPrice() {
        return perSellingPrice;
    }
    @PropertyName("pc")
    public int getPriceCurrency() {
        return priceCurrency;
    }

    @PropertyName("c")
    public String getProductColor() {
        return productColor;
    }

    @PropertyName("pID")
    public String getProductID() {
        return productID;
    }

    @PropertyName("pm")
    public String getProductModel() {
        return productModel;
    }

    @PropertyName("ps")
    public String getProductSizes() {
        return productSizes;
    }

    @PropertyName("q")
    public double getQuantity() {
        return quantity;
    }

    @PropertyName("sc")
    public String getStockCode() {
        return stockCode;
    }

    /**
     * Treats the cart price as tax-inclusive and backs the tax out of it. At price 118 and rate
     * 18, the net price is 118 / 1.18 = 100, so 18 is returned. The result covers one unit, not
     * the cart quantity, and a rate of 0 yields 0.
     */
    @Exclude
    public double getTaxAmount() {
        double cartItemPriceWithoutTax = getCartItemPrice() / (1 +(getTaxRate()/100D));
        return getCartItemPrice() - cartItemPriceWithoutTax;
    }
    @PropertyName("tr")
    public double getTaxRate() {
        return taxRate;
    }

    /**
     * Values the stock on hand at purchase cost; for example, 10 units at 2.50 give 25.
     * getTotalStockValueByPrice does the same with the selling price.
     */
    @Exclude
    public double getTotalStockValueByCost() {
        return getQuantity() * getPerPurchasePrice();
    }

    @Exclude
    public double getTotalStockValueByPrice() {
        return getQuantity() * getPerSellingPrice();
    }

    /**
     * Stored under "gn", although the value held is the warehouse id.
     */
    @PropertyName("gn")
    public String getWarehouseID() {
        return warehouseID;
    }

    @Exclude
    public void increaseCartItemQuantity() {
        cartItemQuantity += 1D;
    }

    /**
     * Adds the difference as given, with no bound, so a negative argument lowers the stock;
     * reduceQuantity likewise can take quantity below zero.
     */
    @Exclude
    public void increaseQuantity(double stockDifference) {
        quantity += stockDifference;
    }

    @Exclude
    public void reduceQuantity(double stockDifference) {
        quantity -= stockDifference;
    }

    @PropertyName("at")
    public void setAmountType(int amountType) {
        this.at = amountType;
    }

    @PropertyName("pb")
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    @PropertyName("b")
    public void setBrand(String brand) {
        this.brand = brand;
    }

    @Exclude
    public void setCartItemPrice(double cartItemPrice) {
        this.cartItemPrice = cartItemPrice;
    }

    @Exclude
    public void setCartItemQuantity(double cartItemQuantity) {
        this.cartItemQuantity = cartItemQuantity;
    }

    @PropertyName("cat")
    public void setCategory(String category) {
        this.category = category;
    }

    @PropertyName("cc")
    public void setCostCurrency(int costCurrency) {
        this.costCurrency = costCurrency;
    }

    @PropertyName("d")
    public void setDescription(String description) {
        this.description = description;
    }

    @PropertyName("ed")
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    @PropertyName("g")
    public void setGender(String gender) {
        this.gender = gender;
    }

    @PropertyName("iUrl")
    public void setImageUrl(String iUrl) {
        this.iUrl = iUrl;
    }

    @PropertyName("lq")
    public void setLowQuantityAlertValue(double lowQuantityAlertValue) {
        this.lowQuantityAlertValue = lowQuantityAlertValue;
    }
    @PropertyName("n")
    public void setName(String name) {
        this.name = name;
    }

    @PropertyName("ppp")
    public void setPerPurchasePrice(double perPurchasePrice) {
        this.perPurchasePrice = perPurchasePrice;
    }

    @PropertyName("psp")
    public void setPerSellingPrice(double perSellingPrice) {
        this.perSellingPrice = perSellingPrice;
    }
    @PropertyName("pc")
    public void setPriceCurrency(int priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    @PropertyName("c")
    public void setProductColor(String productColor) {
        this.productColor = productColor;
    }

    @PropertyName("pID")
    public void setProductID(String productID) {
        this.productID = productID;
    }

    @PropertyName("pm")
    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    @PropertyName("ps")
    public void setProductSizes(String productSizes) {
        this.productSizes = productSizes;
    }

    @PropertyName("q")
    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    @PropertyName("sc")
    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    @PropertyName("tr")
    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    @PropertyName("gn")
    public void setWarehouseID(String warehouseID) {
        this.warehouseID = warehouseID;
    }

    /**
     * Writes 26 values in a fixed order that Product(Parcel) reads back exactly. Adding, removing
     * or reordering a value on only one side shifts every later value on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.quantity);
        dest.writeString(this.name);
        dest.writeDouble(this.perPurchasePrice);
        dest.writeDouble(this.perSellingPrice);
        dest.writeString(this.supplierName);
        dest.writeString(this.supplierPhone);
        dest.writeString(this.barcode);
        dest.writeString(this.iUrl);
        dest.writeString(this.warehouseID);
        dest.writeString(this.productID);
        dest.writeDouble(this.cartItemPrice);
        dest.writeDouble(this.cartItemQuantity);
        dest.writeInt(this.at);
        dest.writeInt(this.costCurrency);
        dest.writeInt(this.priceCurrency);
        dest.writeDouble(this.taxRate);
        dest.writeString(this.description);
        dest.writeDouble(this.lowQuantityAlertValue);
        dest.writeString(this.stockCode);
        dest.writeString(this.expirationDate);
        dest.writeString(this.brand);
        dest.writeString(this.productModel);
        dest.writeString(this.productColor);
        dest.writeString(this.productSizes);
        dest.writeString(this.category);
        dest.writeString(this.gender);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Orders by name using String.compareTo, so ordering is case-sensitive ("Zebra" sorts before
     * "apple"), and a null name on either side throws NullPointerException. Two products with the
     * same name compare as 0 even when equals is false, which matters to sorted sets and maps.
     */
    @Override
    public int compareTo(Product o) {
        return getName().compareTo(o.getName());
    }

    /**
     * The same product is the same product id in the same warehouse, whichever snapshot it was
     * read from.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Product && java.util.Objects.equals(productID, ((Product) o).productID)
                && java.util.Objects.equals(warehouseID, ((Product) o).warehouseID);
    }

    /**
     * Hashes the same two fields that equals compares, so equal products share a hash; null ids
     * are allowed by Objects.hash.
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hash(productID, warehouseID);
    }

    /**
     * Every other field stays at its default, so quantity and prices are 0 and the product and
     * warehouse ids are null.
     */
    public Product(String barcode, String name) {
        this.name = name;
        this.barcode = barcode;
    }

    /**
     * The int quantity and taxRate are widened to double, and warehouseName is stored as the
     * warehouse id; purchase price, product id and cart fields keep their defaults.
     */
    public Product(String barcode, String name, double perSellingPrice, int quantity, String supplierName, String supplierPhone, String iUrl, String warehouseName, int taxRate) {
        this.barcode = barcode;
        this.name = name;
        this.perSellingPrice = perSellingPrice;
        this.quantity = quantity;
        this.supplierName = supplierName;
        this.supplierPhone = supplierPhone;
        this.warehouseID = warehouseName;
        this.iUrl = iUrl;
        this.taxRate = taxRate;
    }

    /**
     * Reads in the exact order writeToParcel writes; for example, the first double is quantity and
     * the first string is name.
     */
    protected Product(Parcel in) {
        this.quantity = in.readDouble();
        this.name = in.readString();
        this.perPurchasePrice = in.readDouble();
        this.perSellingPrice = in.readDouble();
        this.supplierName = in.readString();
        this.supplierPhone = in.readString();
        this.barcode = in.readString();
        this.iUrl = in.readString();
        this.warehouseID = in.readString();
        this.productID = in.readString();
        this.cartItemPrice = in.readDouble();
        this.cartItemQuantity = in.readDouble();
        this.at = in.readInt();
        this.costCurrency = in.readInt();
        this.priceCurrency = in.readInt();
        this.taxRate = in.readDouble();
        this.description = in.readString();
        this.lowQuantityAlertValue = in.readDouble();
        this.stockCode = in.readString();
        this.expirationDate = in.readString();
        this.brand = in.readString();
        this.productModel = in.readString();
        this.productColor = in.readString();
        this.productSizes = in.readString();
        this.category = in.readString();
        this.gender = in.readString();
    }

    /**
     * Android uses this to recreate single products and arrays of products from a Parcel.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
