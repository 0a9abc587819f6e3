package com.ellavel.common.web.jsf.operationbar;

/**
 * An item of the operation bar: a Tomahawk navigation menu item (a select item that is also an
 * action source), whose children are its sub-items.
 */
public class UINavigationMenuItem extends org.apache.myfaces.custom.navmenu.UINavigationMenuItem {
}
