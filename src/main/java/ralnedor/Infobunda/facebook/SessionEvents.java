/*
 * Keeps static lists of auth and logout listeners. onLoginSuccess and onLoginError notify every
 * registered auth listener in the order they were added.
 */
package ralnedor.Infobunda.facebook;

import java.util.Vector;

public class SessionEvents
{
    private static Vector<AuthListener> authListeners = new Vector<AuthListener>();
    private static Vector<LogoutListener> logoutListeners = new Vector<LogoutListener>();

    public interface AuthListener
    {
        void onAuthSucceed();
        void onAuthFail(String error);
    }

    public interface LogoutListener
    {
        void onLogoutBegin();
        void onLogoutFinish();
    }

    public static void addAuthListener(AuthListener listener)
    {
        authListeners.addElement(listener);
    }

    public static void removeAuthListener(AuthListener listener)
    {
        authListeners.removeElement(listener);
    }

    public static void addLogoutListener(LogoutListener listener)
    {
        logoutListeners.addElement(listener);
    }

    public static void onLoginSuccess()
    {
        // The loop runs over a copy, so a listener may remove itself or add another during the
        // callback without disturbing it. A newly added listener is first called on the next
        // event.
        for (AuthListener listener : new Vector<AuthListener>(authListeners))
            listener.onAuthSucceed();
    }

    public static void onLoginError(String error)
    {
        for (AuthListener listener : new Vector<AuthListener>(authListeners))
            listener.onAuthFail(error);
    }
}
