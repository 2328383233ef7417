/*
 * Callback after a permission request, with the granted and denied PermissionParam lists kept
 * apart.
 */
package prj.chameleon.permission.api;

import java.util.List;

import prj.chameleon.permission.entity.PermissionParam;

public interface Action {
    /** resultCode 0: every permission granted, 1: at least one denied. */
    void onAction(int resultCode, List<PermissionParam> grantPermission, List<PermissionParam> deniedPermission);
}
