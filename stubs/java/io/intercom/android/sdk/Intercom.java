/*
 * Stand-in for the Intercom SDK (io.intercom.android.sdk.Intercom): not that library's code,
 * written from this app's calls. There is no support service here: the user is not registered
 * anywhere and the messenger does not open.
 */
package io.intercom.android.sdk;

public class Intercom {

    private static final Intercom CLIENT = new Intercom();

    private Intercom() {
    }

    public static Intercom client() {
        return CLIENT;
    }

    public void setBottomPadding(int bottomPadding) {
    }

    public void registerUnidentifiedUser() {
    }

    public void displayMessenger() {
    }

    public void logout() {
    }
}
