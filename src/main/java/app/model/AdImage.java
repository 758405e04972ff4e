/*
 * Holds one row of the ansar_adv_image table: its id, the image URL and its expiry time, each with
 * a getter and a setter.
 */
package app.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class AdImage implements Serializable {

    private int id;
    private String url;
    private Timestamp expDate;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Timestamp getExpDate() {
        return expDate;
    }

    public void setExpDate(Timestamp expDate) {
        this.expDate = expDate;
    }
}
