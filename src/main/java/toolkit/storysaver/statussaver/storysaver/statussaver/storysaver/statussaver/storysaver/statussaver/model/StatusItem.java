/*
 * Serializable holder for one saved location, its selection state and the permission flag that
 * PathDatabase.deleteAll reads to choose between deleting a document URI and deleting a plain
 * file.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model;

import java.io.Serializable;

public class StatusItem implements Serializable {

    private String path;
    private Boolean selected;
    private Boolean permission;

    public StatusItem(String location, Boolean selected, Boolean permission) {
        this.path = location;
        this.selected = selected;
        this.permission = permission;
    }

    public Boolean getPermission() {
        return permission;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public Boolean isSelected() {
        return selected;
    }
}
