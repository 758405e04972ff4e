package app.model;

import java.io.Serializable;

/**
 * What tags, menus and the search lists share: an id, a title and whether it is chosen.
 */
public class BaseEntity implements Serializable {
    private int id;
    private String title;
    private boolean used;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
