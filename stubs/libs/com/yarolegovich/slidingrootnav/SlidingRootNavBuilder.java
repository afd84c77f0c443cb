// Stand-in for SlidingRootNav's SlidingRootNavBuilder (sliding-menu library, not available here):
// puts an inflated menu layout under the activity's content and returns its controller.
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yarolegovich.slidingrootnav.callback.DragStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Configures and injects a sliding root menu. Call {@link #inject()} after
 * {@code setContentView}.
 */
public class SlidingRootNavBuilder {

    /** How far the content moves right when the menu opens. */
    private static final float SHIFT_DP = 180f;

    private final Activity activity;
    private final List<DragStateListener> dragStateListeners = new ArrayList<>();
    private Toolbar toolbar;
    private boolean menuOpened;
    private int menuLayoutRes;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    /** The toolbar gets a navigation icon that toggles the menu. */
    public SlidingRootNavBuilder withToolbarMenuToggle(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    /** Whether the menu starts opened. */
    public SlidingRootNavBuilder withMenuOpened(boolean opened) {
        this.menuOpened = opened;
        return this;
    }

    /** Accepted but ignored: the content stays clickable while the menu is open. */
    public SlidingRootNavBuilder withContentClickableWhenMenuOpened(boolean clickable) {
        return this;
    }

    /** Accepted but ignored: the menu's open state is not saved or restored. */
    public SlidingRootNavBuilder withSavedState(Bundle savedState) {
        return this;
    }

    public SlidingRootNavBuilder withMenuLayout(int layoutRes) {
        this.menuLayoutRes = layoutRes;
        return this;
    }

    public SlidingRootNavBuilder addDragStateListener(DragStateListener listener) {
        dragStateListeners.add(listener);
        return this;
    }

    /**
     * Inflates the menu layout into {@code android.R.id.content}, beneath the activity's content
     * view, and wires the toolbar toggle.
     */
    public SlidingRootNav inject() {
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        View menu = LayoutInflater.from(activity).inflate(menuLayoutRes, contentParent, false);
        contentParent.addView(menu, 0);

        float shift = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SHIFT_DP,
                activity.getResources().getDisplayMetrics());
        SlidingRootNavLayout nav = new SlidingRootNavLayout(menu, content, shift,
                new ArrayList<>(dragStateListeners));
        nav.apply(menuOpened);

        if (toolbar != null) {
            toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
            toolbar.setNavigationOnClickListener(v -> nav.toggle());
        }
        return nav;
    }
}
