// Stand-in for SlideAndDragListView (SDLV) written for this project (the library is not served by any registry).
package com.yydcdut.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * A ListView whose rows can be swiped sideways to show the buttons of the Menu set for the row's
 * view type (the buttons lie after the row). Each row is wrapped in a horizontal scroller: a drag
 * toward the menu opens it, a drag back or a tap closes it.
 * A tap on a closed row calls OnListItemClickListener; a tap on a button calls
 * OnMenuItemClickListener, and any result other than Menu.ITEM_NOTHING closes the menu. Dragging
 * rows to reorder them is not offered.
 */
public class SlideAndDragListView<T> extends ListView {

    public interface OnMenuItemClickListener {
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    public interface OnListItemClickListener {
        void onListItemClick(View v, int position);
    }

    private final SparseArray<Menu> menus = new SparseArray<Menu>();
    private OnMenuItemClickListener menuItemClickListener;
    private OnListItemClickListener listItemClickListener;

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listItemClickListener != null) {
                    listItemClickListener.onListItemClick(view instanceof RowView ? ((RowView) view).row : view, position);
                }
            }
        });
    }

    public void setMenu(Menu menu) {
        setMenu(Collections.singletonList(menu));
    }

    public void setMenu(List<Menu> list) {
        menus.clear();
        for (Menu menu : list) {
            menus.put(menu.menuViewType, menu);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        listItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Passes everything to the app's adapter and wraps each row view in a RowView. */
    private class MenuAdapter extends android.widget.BaseAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowView rowView = convertView instanceof RowView ? (RowView) convertView
                    : new RowView(SlideAndDragListView.this, menus.get(inner.getItemViewType(position)));
            rowView.bind(inner.getView(position, rowView.row, parent));
            return rowView;
        }
    }

    /** Row view plus its menu buttons in one horizontal scroller; closed shows only the row. */
    private static class RowView extends HorizontalScrollView implements View.OnClickListener {
        private final SlideAndDragListView<?> list;
        private final LinearLayout strip;
        private View row;
        private int startScrollX;

        RowView(SlideAndDragListView<?> list, Menu menu) {
            super(list.getContext());
            this.list = list;
            setHorizontalScrollBarEnabled(false);
            setFocusable(false);
            // Keeps focus (and a scroll to it) out of the row and its buttons.
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            strip = new LinearLayout(getContext());
            addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            for (int i = 0; menu != null && i < menu.items.size(); i++) {
                addButton(menu.items.get(i), i);
            }
        }

        private void addButton(final MenuItem item, final int index) {
            TextView button = new TextView(getContext());
            button.setText(item.text);
            button.setTextColor(item.textColor);
            if (item.textSize > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
            }
            if (item.background != null) {
                Drawable.ConstantState state = item.background.getConstantState();
                button.setBackground(state != null ? state.newDrawable() : item.background);
            }
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = list.getPositionForView(RowView.this);
                    if (position == INVALID_POSITION) {
                        return;
                    }
                    int result = list.menuItemClickListener == null ? Menu.ITEM_NOTHING
                            : list.menuItemClickListener.onMenuItemClick(row, position, index, item.direction);
                    // Every result other than ITEM_NOTHING only scrolls the row closed here;
                    // SlideAndDragListView defines further results, such as deleting the row with
                    // an animation, which this stub does not carry out.
                    if (result != Menu.ITEM_NOTHING) {
                        scrollTo(0, 0);
                    }
                }
            });
            strip.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
        }

        /** Puts the app's row view in place and shows the row closed. */
        void bind(View newRow) {
            if (newRow != row) {
                if (row != null) {
                    strip.removeView(row);
                }
                row = newRow;
                ViewGroup.LayoutParams old = row.getLayoutParams();
                strip.addView(row, 0,
                        new LinearLayout.LayoutParams(0, old != null ? old.height : LayoutParams.WRAP_CONTENT));
                if (!row.hasOnClickListeners()) {
                    row.setOnClickListener(this);
                }
            }
            scrollTo(0, 0);
        }

        @Override
        public void onClick(View v) {
            if (getScrollX() != 0) {
                scrollTo(0, 0);
                return;
            }
            int position = list.getPositionForView(this);
            if (position != INVALID_POSITION) {
                list.performItemClick(this, position, list.getItemIdAtPosition(position));
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row itself is as wide as the list; the buttons lie beyond it.
            if (row != null) {
                row.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public void fling(int velocityX) {
            // No free fling: a release settles open or closed (onTouchEvent).
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startScrollX = getScrollX();
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean handled = super.onTouchEvent(ev);
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Settle open when the drag went toward the menu, or closed when it went back.
                int x = getScrollX();
                if (x > startScrollX) {
                    scrollTo(strip.getWidth(), 0);
                } else if (x < startScrollX) {
                    scrollTo(0, 0);
                }
            }
            return handled;
        }
    }
}
