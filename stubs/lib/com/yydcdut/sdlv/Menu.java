// Stand-in for SlideAndDragListView (SDLV) written for this project (the library is not served by any registry).
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

/** The buttons shown when a row of one adapter view type is swiped. */
public class Menu {
    /** The onMenuItemClick result that keeps the menu open; any other closes it. */
    public static final int ITEM_NOTHING = 0;

    final int menuViewType;
    final List<MenuItem> items = new ArrayList<MenuItem>();

    /** Dragging rows is not offered by this stand-in, so the two flags have no effect. */
    public Menu(boolean wannaTransparentWhileDragging, boolean wannaOver, int menuViewType) {
        this.menuViewType = menuViewType;
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }

    public void addItem(MenuItem item, int position) {
        items.add(Math.min(position, items.size()), item);
    }
}
