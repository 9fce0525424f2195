/*
 * A named group of layouts; the built-in list has a single category, named Grid.
 */
package com.Alvilio.FrontFlashCamera.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LayoutDefinitionCategory implements Serializable {
	public String catName;
	public ArrayList<LayoutDefinition> layoutDefinitions;

	public LayoutDefinitionCategory(String catName, ArrayList<LayoutDefinition> layoutDefinitions) {
		this.catName = catName;
		this.layoutDefinitions = layoutDefinitions;
	}
}
