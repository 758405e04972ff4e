/*
 * Lists five screen kinds, from login through transaction messages.
 */
package app.model;

public enum ScreenType {


    LOGIN,
    BEFORE_LOGIN,
    HOME_PAGE,
    SUB_MENU,
    TRANSACTION_MESSAGE
}
