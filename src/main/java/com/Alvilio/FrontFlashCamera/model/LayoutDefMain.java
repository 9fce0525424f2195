/*
 * Root object of the serialized layout list: the categories, each holding its LayoutDefinitions.
 */
package com.Alvilio.FrontFlashCamera.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LayoutDefMain implements Serializable {
	public ArrayList<LayoutDefinitionCategory> categories;

	public LayoutDefMain(ArrayList<LayoutDefinitionCategory> categories) {
		this.categories = categories;
	}
}
