/*
 * A permission name to request, paired with deniedText for the case where the player refuses it.
 */
package prj.chameleon.permission.entity;

public class PermissionParam {
    private String permission;
    private String deniedText;

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getDeniedText() {
        return deniedText;
    }

    public void setDeniedText(String deniedText) {
        this.deniedText = deniedText;
    }
}
