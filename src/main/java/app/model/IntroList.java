/*
 * Wraps a list of intro pages so it can be passed around as one Serializable object; the list
 * stays null until it is set.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

public class IntroList implements Serializable {

    private List<IntroItem> introObjectList;

    public List<IntroItem> getIntroObjectList() {
        return introObjectList;
    }

    public void setIntroObjectList(List<IntroItem> introObjectList) {
        this.introObjectList = introObjectList;
    }

}
