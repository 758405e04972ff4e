/*
 * Models a menu whose tags arrive as one comma-separated title string; setting them also fills a
 * list of the titles and a parallel list holding each title's color, fetched through the shared
 * dao.
 */
package app.model;

import com.lorredex.core.PushApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Menu2 extends BaseEntity {

    public static final String DEFAULT_ICON_NAME= "ico_default";
    public static final String ALL_ICON_NAME= "ico_allitems";

    private String tags;
    private String iconName;
    /**
     * tagsList and colorList stay index-aligned: entry i of colorList is the color of entry i of
     * tagsList.
     */
    private List<String> tagsList = new ArrayList();
    private List<String> colorList=new ArrayList();

    public String getTags() {
        return tags;
    }

    /**
     * Both lists are appended to and not cleared here, so "a,b" then "c" leaves tags as "c" but
     * tagsList as [a, b, c]. StringTokenizer skips empty tokens, so "a,,b" adds two entries, and a
     * null string throws NullPointerException.
     */
    public void setTags(String tags) {

        this.tags = tags;

        // split the comma-separated tags and look up each tag's color
        StringTokenizer st = new StringTokenizer(tags, ",");
        int countTokens = st.countTokens();
        for (int i = 0; i < countTokens; i++) {
            String next = st.nextToken();
            tagsList.add(next);

            colorList.add(PushApplication.dao.getTagColor(next));
        }



    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public List<String> getTagsList() {
        return tagsList;
    }

    public List<String> getColorList() {
        return colorList;
    }
}
