/*
 * Builds the built-in catalogue of grid collage layouts and keeps it, together with any extra
 * layouts already saved, in one serialized file in app-private storage. getFrameList reads that
 * file and, if there is nothing readable, builds the defaults. If it reads a saved list, it
 * rebuilds the defaults and puts each saved category's non-built-in layouts in front of them. It
 * then writes the result back and returns it. The overload with an image count filters that
 * returned copy down to layouts with exactly that many frames, after the save, so the stored file
 * keeps the full list.
 */
package com.Alvilio.FrontFlashCamera.model;

import android.content.Context;

import com.Alvilio.FrontFlashCamera.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SaveSerializableFile {
	private static SaveSerializableFile saveSerializableFile = null;
	public static final int maxSelectionPhotos = 9;
	/**
	 * Passed to openFileOutput and openFileInput, so the data lives under the app's private files
	 * directory.
	 */
	private final String FILE_NAME = "FramesList";

	private SaveSerializableFile() {
	}

	public static SaveSerializableFile getInstance() {
		if (saveSerializableFile == null) {
			saveSerializableFile = new SaveSerializableFile();
		}
		return saveSerializableFile;
	}

	/**
	 * Rebuilt from scratch on every call, so each caller gets new lists that it can change without
	 * touching any other caller's copy.
	 */
	private LayoutDefMain setupFrameList(Context context) {
		ArrayList<LayoutDefinitionCategory> gridCat = new ArrayList<>();
		ArrayList<LayoutDefinition> layoutDefinitions = new ArrayList<LayoutDefinition>();
		gridAndFreeCollageSimpleFrame(layoutDefinitions, gridCat);
		return new LayoutDefMain(gridCat);
	}

	// All Frame For Grid Collage//=======================>>
	private void gridAndFreeCollageSimpleFrame(ArrayList<LayoutDefinition> layoutDefinitions, ArrayList<LayoutDefinitionCategory> layoutDefinitionList) {
		// Canvas sides in layout units: 450 by 450 for square layouts, 450 by 600 or 600 by 450
		// for tall or wide ones.
		float h = 450;
		float ht = 600;

		ArrayList<Frame> frame = new ArrayList<Frame>();
		// The first entry has one frame with zero size and zero canvas, unlike the others, which
		// all match their frames to a 450 or 600 canvas.
		frame.add(new Frame(0, 0, 0, 0, 0));
		layoutDefinitions.add(new LayoutDefinition(0, frame, null, "2130903184", 0, 0, 1));
		frame = new ArrayList<Frame>();
		frame.add(new Frame(0, 0, h, ht, 0));
		layoutDefinitions.add(new LayoutDefinition(1, frame, null, "2130903183", h, ht, 1));
		frame = new ArrayList<Frame>();
		frame.add(new Frame(0, 0, h, h, 0));
		layoutDefinitions.add(new LayoutDefinition(2, frame, null, "2130903179", h, h, 1));
		frame = new ArrayList<Frame>();
		// In each Frame the first two arguments are the cell's offset and the next two its size: h
		// / 2 = 225, so these four 225 by 225 cells tile the 450 by 450 canvas.
		frame.add(new Frame(0, 0, h / 2, h / 2, R.mipmap.pre_layout4_1));
		frame.add(new Frame(h / 2, 0, h / 2, h / 2, R.mipmap.pre_layout4_2));
		frame.add(new Frame(0, h / 2, h / 2, h / 2, R.mipmap.pre_layout4_3));
		frame.add(new Frame(h / 2, h / 2, h / 2, h / 2, R.mipmap.pre_layout4_4));
		layoutDefinitions.add(new LayoutDefinition(3, frame, null, "2130903185", h, h, 4));
		frame = new ArrayList<Frame>();
		frame.add(new Frame(0, 0, h, ht / 2, R.mipmap.pre_layout5_1));
		frame.add(new Frame(0, ht / 2, h, ht / 2, R.mipmap.pre_layout5_2));
		layoutDefinitions.add(new LayoutDefinition(4, frame, null, "2130903186", h, ht, 2));
		frame = new ArrayList<Frame>();
		frame.add(new Frame(0, 0, ht / 2, h, R.mipmap.pre_layout6_1));
		frame.add(new Frame(ht / 2, 0, ht / 2, h, R.mipmap.pre_layout6_2));
		layoutDefinitions.add(new LayoutDefinition(5, frame, null, "2130903187", ht, h, 2));
		frame = new ArrayList<Frame>();
		// With h / 3 = 150, the nine cells sit at offsets 0, 150 and 300 on each axis and form a 3
		// by 3 grid.
		frame.add(new Frame(0, 0, h / 3, h / 3, R.mipmap.pre_layout7_1));
		frame.add(new Frame(h / 3, 0, h / 3, h / 3, R.mipmap.pre_layout7_2));
		frame.add(new Frame(h / 3 * 2, 0, h / 3, h / 3, R.mipmap.pre_layout7_3));
		frame.add(new Frame(0, h / 3, h / 3, h / 3, R.mipmap.pre_layout7_4));
		frame.add(new Frame(h / 3, h / 3, h / 3, h / 3, R.mipmap.pre_layout7_5));
		frame.add(new Frame(h / 3 * 2, h / 3, h / 3, h / 3, R.mipmap.pre_layout7_6));
		frame.add(new Frame(0, h / 3 * 2, h / 3, h / 3, R.mipmap.pre_layout7_7));
		frame.add(new Frame(h / 3, h / 3 * 2, h / 3, h / 3, R.mipmap.pre_layout7_8));
		frame.add(new Frame(h / 3 * 2, h / 3 * 2, h / 3, h / 3, R.mipmap.pre_layout7_9));
		layoutDefinitions.add(new LayoutDefinition(6, frame, null, "2130903188", h, h, 9));
		frame = new ArrayList<Frame>();
		frame.add(new Frame(0, 0, h / 3, h, R.mipmap.pre_layout8_1));
		frame.add(new Frame(h / 3, 0, h / 3, h, R.mipmap.pre_layout8_2));
		frame.add(new Frame(h / 3 * 2, 0, h / 3, h, R.mipmap.pre_layout8_3));
		layoutDefinitions.add(new LayoutDefinition(6, frame, null, "2130903189", h, h, 3));
		frame = new ArrayList<Frame>();
		// One 300 by 300 cell fills the top-left. Five 150 by 150 cells wrap its right side and
		// bottom: three down the right at y 0, 150 and 300, then two along the bottom at x 150 and
		// 0.
		frame.add(new Frame(0, 0, h * 2 / 3, h * 2 / 3, R.mipmap.pre_layout9_1));
		frame.add(new Frame(h * 2 / 3, 0, h / 3, h / 3, R.mipmap.pre_layout9_2));
		frame.add(new Frame(h * 2 / 3, h / 3, h / 3, h / 3, R.mipmap.pre_layout9_3));
		frame.add(new Frame(h * 2 / 3, (h / 3) * 2, h / 3, h / 3, R.mipmap.pre_layout9_4));
		frame.add(new Frame(h / 3, h * 2 / 3, h / 3, h / 3, R.mipmap.pre_layout9_5));
		frame.add(new Frame(0, h * 2 / 3, h / 3, h / 3, R.mipmap.pre_layout9_6));
		layoutDefinitions.add(new LayoutDefinition(7, frame, null, "2130903190", h, h, 6));
		frame = new ArrayList<Frame>();
		// Left column: four 225 by 150 cells (ht / 4 = 150) stacked to 600. Right column: two 225
		// by 300 cells.
		frame.add(new Frame(0, 0, h / 2, ht / 4, R.mipmap.pre_layout10_1));
		frame.add(new Frame(0, ht / 4, h / 2, ht / 4, R.mipmap.pre_layout10_2));
		frame.add(new Frame(0, ht / 4 * 2, h / 2, ht / 4, R.mipmap.pre_layout10_3));
		frame.add(new Frame(0, ht / 4 * 3, h / 2, ht / 4, R.mipmap.pre_layout10_4));
		frame.add(new Frame(h / 2, 0, h / 2, ht / 2, R.mipmap.pre_layout10_5));
		frame.add(new Frame(h / 2, ht / 2, h / 2, ht / 2, R.mipmap.pre_layout10_6));
		layoutDefinitions.add(new LayoutDefinition(8, frame, null, "2130903180", h, ht, 6));
		frame = new ArrayList<Frame>();
		frame.add(new Frame(0, 0, h * 2 / 3, h / 3, R.mipmap.pre_layout11_1));
		frame.add(new Frame(h * 2 / 3, 0, h / 3, h / 3 * 2, R.mipmap.pre_layout11_2));
		frame.add(new Frame(h / 3, h * 2 / 3, h * 2 / 3, h / 3, R.mipmap.pre_layout11_3));
		frame.add(new Frame(0, h / 3, h / 3, h / 3 * 2, R.mipmap.pre_layout11_4));
		frame.add(new Frame(h / 3, h / 3, h / 3, h / 3, R.mipmap.pre_layout11_5));
		layoutDefinitions.add(new LayoutDefinition(9, frame, null, "2130903181", h, h, 5));
		frame = new ArrayList<Frame>();
		frame.add(new Frame(0, 0, h / 3, h / 3, R.mipmap.pre_layout12_1));
		frame.add(new Frame(h / 3, 0, h / 3, h / 3, R.mipmap.pre_layout12_2));
		frame.add(new Frame(h / 3 * 2, 0, h / 3, h, R.mipmap.pre_layout12_3));
		frame.add(new Frame(0, h / 3, h / 3 * 2, h / 3 * 2, R.mipmap.pre_layout12_4));
		layoutDefinitions.add(new LayoutDefinition(10, frame, null, "2130903182", h, h, 4));
		// All layouts above go into a single category named "Grid", which is what updateFrame
		// matches saved categories against by name.
		layoutDefinitionList.add(new LayoutDefinitionCategory("Grid", layoutDefinitions));
	}

	/**
	 * MODE_PRIVATE replaces any earlier file. An IOException is printed and not rethrown, so the
	 * caller gets no sign that the write failed.
	 */
	public synchronized void saveFrameList(Context context, LayoutDefMain layoutDefMain) {
		try (FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			 ObjectOutputStream os = new ObjectOutputStream(fos)) {
			os.writeObject(layoutDefMain);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized LayoutDefMain getFrameList(Context context) {
		LayoutDefMain layoutDefMain = null;
		try (FileInputStream fis = context.openFileInput(FILE_NAME);
			 ObjectInputStream is = new ObjectInputStream(fis)) {
			layoutDefMain = (LayoutDefMain) is.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}
		// A missing, unreadable or wrongly typed file leaves layoutDefMain null, and the defaults
		// are built instead.
		if (layoutDefMain == null) {
			layoutDefMain = setupFrameList(context);
		} else {
			layoutDefMain = updateFrame(context, layoutDefMain);
		}
		// Written back on every read, so the file always holds the merged form that this method
		// returns.
		saveFrameList(context, layoutDefMain);
		return layoutDefMain;
	}

	/**
	 * Saved categories whose name matches no default category are dropped, because only matched
	 * names are merged into the fresh defaults.
	 */
	private LayoutDefMain updateFrame(Context context, LayoutDefMain layoutDefMain) {
		LayoutDefMain defMain = setupFrameList(context);
		ArrayList<LayoutDefinitionCategory> categories = layoutDefMain.categories;
		for (int i = 0; i < categories.size(); i++) {
			ArrayList<LayoutDefinition> categoryDefinitions = new ArrayList<>();
			ArrayList<LayoutDefinition> layoutDefinitions = categories.get(i).layoutDefinitions;
			// Works on a copy, so removing built-ins from categoryDefinitions does not disturb the
			// loop over layoutDefinitions.
			categoryDefinitions.addAll(layoutDefinitions);
			for (int j = 0; j < layoutDefinitions.size(); j++) {
				LayoutDefinition definition = layoutDefinitions.get(j);
				// The built-in previews above are all mipmap ids of the form 2130903xxx.
				if (definition.previewPath.startsWith("2130903")) {
					categoryDefinitions.remove(definition);
				}
			}
			for (int k = 0; k < defMain.categories.size(); k++) {
				if (defMain.categories.get(k).catName.equals(categories.get(i).catName)) {
					// Inserted at index 0, so the saved layouts come before the freshly built
					// defaults, in their saved order.
					defMain.categories.get(k).layoutDefinitions.addAll(0, categoryDefinitions);
					break;
				}
			}
		}
		return defMain;
	}

	public LayoutDefMain getFrameList(Context context, int imageCount) {
		LayoutDefMain layoutDefMain = getFrameList(context);
		// Counts outside 1 to 9 return the list unfiltered.
		if (imageCount > 0 && imageCount < 10) {
			filterWithImageCount(layoutDefMain, imageCount);
		}
		return layoutDefMain;
	}

	/**
	 * Changes the objects it is given: each category's list is replaced by its matching layouts,
	 * and categories left empty are removed. For example, a count of 4 keeps the quarter grid and
	 * the layout with four cells of mixed sizes.
	 */
	private void filterWithImageCount(LayoutDefMain layoutDefMain, int imageCount) {
		ArrayList<LayoutDefinitionCategory> categories = new ArrayList<>();
		for (int i = 0; i < layoutDefMain.categories.size(); i++) {
			LayoutDefinitionCategory category = layoutDefMain.categories.get(i);
			ArrayList<LayoutDefinition> definitions = category.layoutDefinitions;
			ArrayList<LayoutDefinition> definitionsNew = new ArrayList<>();
			for (int j = 0; j < definitions.size(); j++) {
				LayoutDefinition def = definitions.get(j);
				if (def.framesCount == imageCount) {
					definitionsNew.add(def);
				}
			}
			category.layoutDefinitions = definitionsNew;
			if (definitionsNew.size() > 0) {
				categories.add(category);
			}
		}
		layoutDefMain.categories = categories;
	}
}
