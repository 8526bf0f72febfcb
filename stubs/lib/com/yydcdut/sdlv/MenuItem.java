// Stand-in for SlideAndDragListView (SDLV) written for this project (the library is not served by any registry).
package com.yydcdut.sdlv;

import android.graphics.drawable.Drawable;

/** One button of a row menu. */
public class MenuItem {
    public static final int DIRECTION_RIGHT = -1;

    int width;
    String text;
    int textSize;
    int textColor;
    Drawable background;
    int direction = DIRECTION_RIGHT;

    private MenuItem() {
    }

    public static class Builder {
        private final MenuItem item = new MenuItem();

        public Builder setWidth(int width) {
            item.width = width;
            return this;
        }

        public Builder setText(String text) {
            item.text = text;
            return this;
        }

        /** In sp. */
        public Builder setTextSize(int textSize) {
            item.textSize = textSize;
            return this;
        }

        public Builder setTextColor(int textColor) {
            item.textColor = textColor;
            return this;
        }

        public Builder setBackground(Drawable background) {
            item.background = background;
            return this;
        }

        public Builder setDirection(int direction) {
            // In this stub the direction is only passed back to the click listener, and buttons
            // always lie after the row; SlideAndDragListView places left-direction buttons before
            // the row.
            item.direction = direction;
            return this;
        }

        public MenuItem build() {
            return item;
        }
    }
}
