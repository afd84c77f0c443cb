// Stand-in for SlidingRootNav's DragStateListener (sliding-menu library, not available here):
// told when the menu starts and finishes moving.
package com.yarolegovich.slidingrootnav.callback;

/**
 * Receives the menu's movement: {@link #onDragStart()} then {@link #onDragEnd(boolean)} on each
 * open or close.
 */
public interface DragStateListener {

    void onDragStart();

    void onDragEnd(boolean isMenuOpened);
}
