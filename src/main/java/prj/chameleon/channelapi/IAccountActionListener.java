/*
 * Callback for when the account is logged out; it has one method, so a lambda fits.
 */
package prj.chameleon.channelapi;

public interface IAccountActionListener {
    void onAccountLogout();
}
