/*
 * Reads a theme's XML asset with an XmlPull parser and turns it into data for the icon pack: a map
 * from component or shortcut keys to drawable names, with extra scale and border keys, plus the
 * inherited name lists for masks, backgrounds, foregrounds, folder images and matrices. Most of
 * these lists accept two element spellings, and all are emptied at the start of each parse.
 * Failures are printed and swallowed, so callers get whatever was read up to that point.
 */
package com.selmera.personalise.theme;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeXmlParser extends BaseThemeParser {
	
	/**
	 * Asset path opened through the extractor's AssetManager; unless it contains .xml,
	 * parseThemeXml returns null.
	 */
	private String xmlPath = null;
	
	public ThemeXmlParser(String path) {
		super();
		xmlPath = path;
	}

	public HashMap<String, String> parseThemeXml(final ThemeResourcesExtractor themeExtractor){
		if (xmlPath != null && xmlPath.contains(".xml") && themeExtractor != null) {
			InputStream stream = null;
			HashMap<String, String> result = null;
			try {
				stream = themeExtractor.getAssets().open(xmlPath);
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(stream, null);

				result = new HashMap<String, String>();
				String component = null;
				String drawable = null;
				
				// Lists are emptied or created before reading so a second parse on the same
				// instance does not append to the first.
				if (masks == null) {
					masks = new ArrayList<String>();
				} else {
					masks.clear();
				}
				
				if (backgrounds == null) {
					backgrounds = new ArrayList<String>();
				} else {
					backgrounds.clear();
				}
				if (foregrounds == null) {
					foregrounds = new ArrayList<String>();
				} else {
					foregrounds.clear();
				}
				if (folders == null) {
					folders = new ArrayList<String>();
				} else {
					folders.clear();
				}
				
				if (matrices == null) {
					matrices = new ArrayList<String>();
				} else {
					matrices.clear();
				}

				// Only start tags are inspected, and element names match case-sensitively; text
				// and end tags are skipped.
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
					 if (eventType == XmlPullParser.START_TAG) {                            
						 final String elementName = parser.getName();
						 if (elementName != null) {
							 if (elementName.equals("item")) {
								 component = parser.getAttributeValue(null, "component");
								 drawable = parser.getAttributeValue(null, "drawable");
								 // A missing component attribute stores a null key, and a repeated
								 // component overwrites the earlier drawable.
								 result.put(component, drawable);                        
							 } else if (elementName.equals("uri")) {
								 String uri = parser.getAttributeValue(null, "value");
								 String pack = null;
								 if (!TextUtils.isEmpty(uri)) {
									 // The key is the text between the first ':' and the first
									 // '#', so "intent:abc#end" yields "abc"; without both markers
									 // in that order the entry is dropped.
									 int start = uri.indexOf(":") + 1;
									 int end = uri.indexOf("#");
									 if (start > 0 && end > start) {
										 pack = uri.substring(start, end);
									 }
								 }
								 
								 drawable = parser.getAttributeValue(null, "drawable");
								 if (!TextUtils.isEmpty(pack)) {
									 result.put(pack, drawable);
								 }

							 } else if (elementName.equals("iconmask")) {
								 drawable = parser.getAttributeValue(null, "drawable");
								 masks.add(drawable);
							 } else if (elementName.equals("iconBackground")) {
								 drawable = parser.getAttributeValue(null, "drawable");
								 backgrounds.add(drawable);
							 } else if (elementName.equals("iconFrontground")) {
								 drawable = parser.getAttributeValue(null, "drawable");
								 foregrounds.add(drawable);
							 } else if (elementName.equals("folder")) {
								 drawable = parser.getAttributeValue(null, "drawable");
								 folders.add(drawable);
							 } else if (elementName.equals("mask")) {
								 drawable = parser.getAttributeValue(null, "drawable");
								 masks.add(drawable);
							 } else if (elementName.equals("background")) {
								 drawable = parser.getAttributeValue(null, "drawable");
								 backgrounds.add(drawable);
							 } else if (elementName.equals("foreground")) {
								 drawable = parser.getAttributeValue(null, "drawable");
								 foregrounds.add(drawable);
							 } else if (elementName.equals("folder_background")) {
								 drawable = parser.getAttributeValue(null, "drawable");
								 folders.add(drawable);
							 } else if (elementName.equals("matrix")) {
								 drawable = parser.getAttributeValue(null, "array");
								 matrices.add(drawable);
							 } else if (elementName.equals("scale")) {
								 final String factor = parser.getAttributeValue(null, "factor");
								 // Stored as the raw attribute string; numeric parsing and range
								 // checks are left to whoever reads the map.
								 result.put("scale", factor);
							 } else if (elementName.equals("border")) {
								 final String margin = parser.getAttributeValue(null, "margin");
								 result.put("border", margin);
							 }
						 }
					 }
		 
				}
			} catch (Exception err) {
				// An exception after the map is created returns it partly filled; one while
				// opening the asset or creating the parser returns null.
				err.printStackTrace();
			} finally {
				// Runs whether parsing succeeded or failed, so the asset stream is closed either
				// way.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return result;
		}
		
		return null;
	}

}
