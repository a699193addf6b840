package com.selmera.personalise.theme;

import java.util.ArrayList;

/**
 * Layer lists shared by the theme parsers: each parser fills them with drawable names (matrices
 * with colour matrix strings), and the themes load their bitmaps from them.
 */
public class BaseThemeParser {
	// icon masks, the layer that cuts an icon to its shape
	protected ArrayList<String> masks = null;
	// backs drawn under the icon
	protected ArrayList<String> backgrounds = null;
	// tops drawn over the icon
	protected ArrayList<String> foregrounds = null;
	// folder icons
	protected ArrayList<String> folders = null;
	// colour matrices, ", "-separated floats
	protected ArrayList<String> matrices = null;
}
