/*
 * Starts SortListActivity with three child items from two parent groups. It checks that the drag
 * listener allows swaps only inside a group, then reads the reordered list returned when the
 * title-bar button is pressed.
 */
package com.drarinor.applib.widget.sortList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.drarinor.applib.R;
import com.drarinor.applib.widget.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SortListActivityTest {

    /**
     * Builds a child row. Items 0 and 1 below share one parentName and item 2 has another, which
     * is what the canSwap checks rely on.
     */
    private static SortItem child(String name, String parent) {
        SortItem item = new SortItem();
        item.name = name;
        item.parentName = parent;
        item.setTypeToChild();
        return item;
    }

    @Test
    public void dragWithinOneGroupThenDoneReturnsNewOrder() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<SortItem> items = new ArrayList<>();
        items.add(child("洗车", "美容"));
        items.add(child("打蜡", "美容"));
        items.add(child("换油", "保养"));
        SortListActivity.start(host, items, "排序");
        // start launches for a result, so the intent is read with getNextStartedActivityForResult.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        SortListActivity screen = Robolectric.buildActivity(SortListActivity.class, started).setup().get();

        DragListView list = (DragListView) screen.findViewById(R.id.listView);
        // The list asks the screen whether a dragged row may take another's place.
        assertFalse(list.getDragListener().canSwap(1, 2));
        assertTrue(list.getDragListener().canSwap(0, 1));
        screen.findViewById(R.id.tv_titleRight).performClick();

        assertEquals(2121, shadowOf(screen).getResultCode());
        @SuppressWarnings("unchecked")
        List<SortItem> result = (List<SortItem>) shadowOf(screen).getResultIntent().getSerializableExtra("RESULT_LIST");
        // The list returned has the first two items exchanged (打蜡, 洗车), the pair canSwap(0, 1)
        // allowed, and 换油 is left in third place.
        assertEquals("打蜡", result.get(0).name);
        assertEquals("洗车", result.get(1).name);
        assertEquals("换油", result.get(2).name);
        assertTrue(screen.isFinishing());
    }
}
