/*
 * A tag with its color text and its use count; the count defaults to 0, the same value AppDao's
 * backfill writes over stored nulls.
 */
package app.model;

public class Tag extends BaseEntity {

    private String color;
    private int usedCount;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }
}
