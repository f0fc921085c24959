/*
 * Holds a group's name, description and kind; kind defaults to products only when the no-arg
 * constructor is used.
 */
package melridor.inventorymanagement.Pojo;

import androidx.annotation.Keep;

@Keep
public class Group {
    public String n;
    public String d;
    public String p = "products";

    /**
     * Overwrites the products default with kind, even when kind is null.
     */
    public Group(String name, String description, String kind) {
        this.n = name;
        this.d = description;
        this.p = kind;
    }

    public String getDescription() {
        return d;
    }

    public String getName() {
        return n;
    }

    public void setDescription(String description) {
        this.d = description;
    }

    public void setName(String name) {
        this.n = name;
    }

    public Group(){}
}
