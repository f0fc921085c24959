package melridor.inventorymanagement.Utils;

/**
 * Action identifiers used for contact details.
 */

public class ContactActions  {
    /**
     * Public and non-final, so any class can reassign this shared value.
     */
    static public String actionEditContact = "action_edit_contact";
}
