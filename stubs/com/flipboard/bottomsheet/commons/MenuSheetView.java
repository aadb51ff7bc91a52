/*
 * Stand-in for the bottom sheet library's commons (com.flipboard.bottomsheet.commons), which no
 * registry serves. Written from this app's calls alone, under the member names the app calls.
 */
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;

/**
 * A sheet that lists the items of a menu under an optional title. A tap on an item goes to the
 * listener; when the listener handles it (returns true), the sheet is dismissed if it still shows.
 */
public class MenuSheetView extends LinearLayout {

    public enum MenuType {
        LIST
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final MenuBuilder menu;
    private final OnMenuItemClickListener listener;
    private final LinearLayout rows;

    public MenuSheetView(Context context, MenuType menuType, CharSequence title, OnMenuItemClickListener listener) {
        super(context);
        this.listener = listener;
        menu = new MenuBuilder(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        if (title != null) {
            TextView titleView = row(title);
            titleView.setTextColor(0xff757575);
            addView(titleView);
        }
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows);
    }

    /** Add the items here, then call updateMenu to show them. */
    public Menu getMenu() {
        return menu;
    }

    /** Shows the menu's visible items, in order. */
    public void updateMenu() {
        rows.removeAllViews();
        for (final MenuItem item : menu.getVisibleItems()) {
            TextView row = row(item.getTitle());
            row.setTextColor(0xff222222);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener.onMenuItemClick(item) && getParent() instanceof BottomSheetLayout) {
                        ((BottomSheetLayout) getParent()).dismissSheet(null);
                    }
                }
            });
            rows.addView(row);
        }
    }

    private TextView row(CharSequence text) {
        TextView view = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        return view;
    }
}
