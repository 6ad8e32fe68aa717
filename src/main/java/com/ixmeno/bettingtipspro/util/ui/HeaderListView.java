/*
 * A FrameLayout holding one full-size ListView; setAdapter plugs a SectionAdapter into it and
 * turns flat row taps into section and row indices.
 */
package com.ixmeno.bettingtipspro.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A ListView filling this layout, fed by a SectionAdapter; row clicks go to onRowItemClick.
 */
public class HeaderListView extends FrameLayout {

    private ListView listView;

    public HeaderListView(Context context) {
        super(context);
        init(context);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        listView = new ListView(context);
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(final SectionAdapter adapter) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Header taps give -1 and are not passed on. When section 0 has a header and rows,
            // flat position 1 reaches onRowItemClick as section 0, row 0.
            int row = adapter.getRowInSection(position);
            if (row != -1) adapter.onRowItemClick(parent, view, adapter.getSection(position), row, id);
        });
    }
}
