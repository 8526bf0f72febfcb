// Stand-in for SlideAndDragListView (SDLV) written for this project (the library is not served by any registry).
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

/** The buttons shown when a row of one adapter view type is swiped. */
public class Menu {
    /** onMenuItemClick results: keep the menu open, close it, or close it as the row is deleted. */
    public static final int ITEM_NOTHING = 0;
    public static final int ITEM_SCROLL_BACK = 1;
    public static final int ITEM_DELETE_FROM_BOTTOM_TO_TOP = 2;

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
