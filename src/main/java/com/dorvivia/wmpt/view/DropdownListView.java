package com.dorvivia.wmpt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvivia.wmpt.R;

import java.util.List;

/**
 * The options list under a DropdownButton. bind fills it and ties it to the button and to the
 * Container that opens and closes the lists.
 */
public class DropdownListView extends ScrollView {

    /**
     * Set by bind; null before the first bind.
     */
    public DropdownButton button;
    private LinearLayout layout_items;
    private DropdownItemObject current;

    public DropdownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout_items = new LinearLayout(context);
        layout_items.setOrientation(LinearLayout.VERTICAL);
        addView(layout_items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces the items, marks the one whose id is selectedId and puts its text on the button. A
     * tap on the button opens this list, or hides it when it is the visible one. A tap on an item
     * marks it, reports it to the container and hides the list.
     */
    public void bind(List<DropdownItemObject> items, final DropdownButton button, final Container container, int selectedId) {
        this.button = button;
        // Reset first, so a selectedId missing from the new items leaves nothing marked and the
        // button text unchanged.
        current = null;
        layout_items.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final DropdownItemObject item : items) {
            // When ids repeat, only the first item with selectedId is marked.
            if (current == null && item.id == selectedId) {
                current = item;
            }
            TextView tv = (TextView) inflater.inflate(R.layout.view_dropdown_item, layout_items, false);
            tv.setText(item.text);
            // The tag holds the item so flushChecked can compare it with current by identity.
            tv.setTag(item);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    current = item;
                    // Marks are repainted before the container is told, so the button already
                    // shows the new text when it hears of the change.
                    flushChecked();
                    container.onSelectionChanged(DropdownListView.this, item);
                    container.hide();
                }
            });
            layout_items.addView(tv);
        }
        flushChecked();
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getVisibility() == VISIBLE) {
                    container.hide();
                } else {
                    container.show(DropdownListView.this);
                }
            }
        });
    }

    /**
     * Repaints every row's colour and check mark to match current, then copies current's text to
     * the button.
     */
    private void flushChecked() {
        for (int i = 0; i < layout_items.getChildCount(); i++) {
            // The cast holds because bind adds only TextViews inflated from view_dropdown_item.
            TextView tv = (TextView) layout_items.getChildAt(i);
            // Identity, not equals: a row is checked only if its item is the very object held in
            // current.
            boolean checked = tv.getTag() == current;
            tv.setTextColor(getResources().getColor(checked ? R.color.main : R.color.text0));
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, checked ? R.drawable.view_check : 0, 0);
        }
        // With no current item the button keeps whatever text it had.
        if (current != null) {
            button.setText(current.text);
        }
    }

    public interface Container {
        void show(DropdownListView listView);

        void hide();

        void onSelectionChanged(DropdownListView listView, DropdownItemObject item);
    }
}
