// Stand-in for SlidingRootNav's menu controller (sliding-menu library, not available here):
// shows the menu and shifts the content right to open, reverses to close; no dragging.
package com.yarolegovich.slidingrootnav;

import android.view.View;

import com.yarolegovich.slidingrootnav.callback.DragStateListener;

import java.util.List;

/**
 * Moves a menu view and a content view between the open and closed states.
 */
class SlidingRootNavLayout implements SlidingRootNav {

    private final View menu;
    private final View content;
    private final float shift;
    private final List<DragStateListener> listeners;
    private boolean opened;

    SlidingRootNavLayout(View menu, View content, float shift, List<DragStateListener> listeners) {
        this.menu = menu;
        this.content = content;
        this.shift = shift;
        this.listeners = listeners;
    }

    @Override
    public void closeMenu() {
        if (opened) {
            move(false);
        }
    }

    /** Opens a closed menu or closes an open one. */
    void toggle() {
        move(!opened);
    }

    /** Sets the state without telling the listeners (used for the initial state). */
    void apply(boolean open) {
        opened = open;
        // INVISIBLE rather than GONE keeps the menu laid out, so its lists have their rows.
        menu.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        content.setTranslationX(open ? shift : 0f);
    }

    private void move(boolean open) {
        for (DragStateListener listener : listeners) {
            listener.onDragStart();
        }
        apply(open);
        for (DragStateListener listener : listeners) {
            listener.onDragEnd(open);
        }
    }
}
