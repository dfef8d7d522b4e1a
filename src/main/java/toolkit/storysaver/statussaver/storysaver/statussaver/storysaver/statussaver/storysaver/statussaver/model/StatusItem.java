package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model;

import java.io.Serializable;

/**
 * Holds a saved path and two flags. The flags are boxed Booleans, so unboxing a null passed to the
 * constructor throws NullPointerException.
 */
public class StatusItem implements Serializable {

    private String path;
    private Boolean saved;
    private Boolean permission;

    public StatusItem(String location, Boolean saved, Boolean permission) {
        this.path = location;
        this.saved = saved;
        this.permission = permission;
    }

    public Boolean getPermission() {
        return permission;
    }

    public void setSaved(Boolean saved) {
        this.saved = saved;
    }

    public String getPath() {
        return path;
    }

    public Boolean getSaved() {
        return saved;
    }
}
