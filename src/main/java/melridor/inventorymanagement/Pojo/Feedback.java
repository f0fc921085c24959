package melridor.inventorymanagement.Pojo;

import androidx.annotation.Keep;

/**
 * A feedback or bug report, stored in Firestore under Feedbacks/{id} with its accessors' names as
 * keys. The type is only set by the typed feedback dialog.
 */
@Keep
public class Feedback {
    private String subject, details, mail, id, type;

    public Feedback() {
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
