/*
 * Stand-in for the chameleon channel framework's IAccountActionListener (the host's account-event
 * listener, given to login); not the real framework.
 */
package prj.chameleon.channelapi;

public interface IAccountActionListener {
    void onAccountLogout();
}
