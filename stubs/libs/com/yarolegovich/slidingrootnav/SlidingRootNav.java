// Stand-in for SlidingRootNav's SlidingRootNav (sliding-menu library, not available here): the
// handle to a menu lying under the activity's content.
package com.yarolegovich.slidingrootnav;

/**
 * Opens and closes the menu made by {@link SlidingRootNavBuilder#inject()}.
 */
public interface SlidingRootNav {

    /** Closes the menu; does nothing when it is already closed. */
    void closeMenu();
}
