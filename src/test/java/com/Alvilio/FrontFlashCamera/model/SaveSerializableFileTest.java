/*
 * Tests SaveSerializableFile's getFrameList and saveFrameList against the app's files directory
 * under Robolectric. They check that the defaults are written on first read, that stored layouts
 * are combined with the built-ins, that an unreadable file falls back to the defaults, and that
 * the count overload filters by number of frames. layoutCount sums the layouts across categories,
 * because the tests check totals rather than per-category sizes.
 */
package com.Alvilio.FrontFlashCamera.model;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaveSerializableFileTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SaveSerializableFile store = SaveSerializableFile.getInstance();

    private static int layoutCount(LayoutDefMain list) {
        int count = 0;
        for (LayoutDefinitionCategory category : list.categories)
            count += category.layoutDefinitions.size();
        return count;
    }

    @Test
    public void defaultsAreSavedAndReadBack() {
        LayoutDefMain list = store.getFrameList(context);
        assertEquals(1, list.categories.size());
        assertEquals("Grid", list.categories.get(0).catName);
        assertEquals(12, layoutCount(list));
        // The first read also writes the defaults to FramesList in the files directory.
        File file = new File(context.getFilesDir(), "FramesList");
        assertTrue(file.length() > 0);

        LayoutDefMain again = store.getFrameList(context);
        assertEquals(12, layoutCount(again));
        // After the file exists, every built-in layout still has framesCount equal to its real
        // number of frames.
        for (LayoutDefinition definition : again.categories.get(0).layoutDefinitions)
            assertEquals(definition.framesCount, definition.frames.size());
    }

    @Test
    public void storedLayoutsGoAheadOfTheBuiltInsOfTheirCategory() {
        LayoutDefinition dropped = new LayoutDefinition(20, new ArrayList<Frame>(), null, "2131165184", 1, 1, 1);
        LayoutDefinition kept = new LayoutDefinition(21, new ArrayList<Frame>(), null, "2131165185", 1, 1, 1);
        ArrayList<LayoutDefinitionCategory> stored = new ArrayList<>();
        stored.add(new LayoutDefinitionCategory("Other", new ArrayList<>(Arrays.asList(dropped))));
        // The stored Grid list is a copy of the 12 built-ins with kept added in front, and the
        // stored Other category holds only dropped.
        stored.add(new LayoutDefinitionCategory("Grid", new ArrayList<>(store.getFrameList(context).categories.get(0).layoutDefinitions)));
        stored.get(1).layoutDefinitions.add(0, kept);
        store.saveFrameList(context, new LayoutDefMain(stored));

        LayoutDefMain list = store.getFrameList(context);
        // The Other category does not survive, and a total of 13 rather than 25 shows the copied
        // built-ins are not counted twice.
        assertEquals(1, list.categories.size());
        assertEquals(13, layoutCount(list));
        assertEquals(kept.previewPath, list.categories.get(0).layoutDefinitions.get(0).previewPath);
        // Second place holds the first built-in's preview, so kept comes ahead of all the
        // built-ins.
        assertEquals("2130903184", list.categories.get(0).layoutDefinitions.get(1).previewPath);
    }

    @Test
    public void aCorruptFileGivesTheDefaults() throws Exception {
        try (FileOutputStream out = context.openFileOutput("FramesList", Context.MODE_PRIVATE)) {
            // Bytes that are not a serialized object at all.
            out.write("not a layout list".getBytes());
        }
        assertEquals(12, layoutCount(store.getFrameList(context)));
    }

    @Test
    public void imageCountKeepsTheLayoutsWithThatManyFrames() {
        LayoutDefMain four = store.getFrameList(context, 4);
        // Four images keep the two four-cell layouts.
        assertEquals(2, layoutCount(four));
        for (LayoutDefinition definition : four.categories.get(0).layoutDefinitions)
            assertEquals(4, definition.frames.size());
        // Seven gives no categories at all, while 0 and 10 both give all twelve layouts.
        assertEquals(0, store.getFrameList(context, 7).categories.size());
        assertEquals(12, layoutCount(store.getFrameList(context, 0)));
        assertEquals(12, layoutCount(store.getFrameList(context, 10)));
    }
}
