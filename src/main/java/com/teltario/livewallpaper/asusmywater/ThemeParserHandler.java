/*
 * Turns theme XML into a ThemesCollection, and reads an external integer config file into a
 * name-to-number map. parseThemesXML walks the pull parser events once. It fills a ThemeInfo from
 * the theme's child elements, stores it when the theme's closing tag arrives, and records each
 * theme key in document order. getResourceNameByTag and getEndSuffixIndex reduce resource
 * references in element text to bare names. parseExternalThemeConfig opens the file and hands the
 * parser to parseExternalConfigValue, and both public entry points log and return null on failure
 * instead of throwing.
 */
package com.teltario.livewallpaper.asusmywater;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeParserHandler {
	
	private static final String TAG = "ThemeParserHandler";
	private static final String SUFFIX_STRING = "@string/";
	private static final String SUFFIX_DRAWABLE = "@drawable/";
	private static final String SUFFIX_INTEGER = "@integer/";

	/**
	 * Returns null for a null stream or for any parse or read error, so callers must handle null.
	 * Keys are collected in a list in the order their key elements appear, next to the map from
	 * key to ThemeInfo.
	 */
	public static ThemesCollection parseThemesXML(InputStream themesXML, String packageName) {
		
		if (themesXML == null) {
			Log.w(TAG, "The InputStream is null, we won't parse themes.");
			return null;
		}
		
		HashMap<String, ThemeInfo> themesList = new HashMap<String, ThemeInfo>();
		ArrayList<String> themesKey = new ArrayList<String>();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(themesXML, null);
			int eventType = xpp.getEventType();
			ThemeInfo theme = null;
			// Only the first key element inside each theme is read. Later key elements in the same
			// theme fall through the chain and are ignored.
			boolean isReadKey = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String pName = xpp.getName();
	  
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// getAttributeValue gives null for an absent attribute, so the name-based
						// branches simply don't match, and the style-taking setters may receive a
						// null style.
						String name = xpp.getAttributeValue(null, "name");
						String style = xpp.getAttributeValue(null, "style");
	  
						if ("theme".equals(pName)) {
							theme = new ThemeInfo();
							isReadKey = false;
						} else if ("key".equals(pName) && !isReadKey) {
						    // nextText leaves the parser on the key's end tag, so the xpp.next
						    // call at the bottom of the loop moves past it.
						    String keyValue = xpp.nextText();
						    
						    String themeKey = "";
						    if ("default".equals(packageName)) {
						        if ("default".equals(keyValue)) {
						        	themeKey = keyValue;
						        } else {
						        	themeKey = Theme.getInternalThemeString(keyValue);
						        }
						    } else {
								themeKey = Theme.getOuterThemeString(keyValue, packageName);
						    }
						    theme.setKey(themeKey);
						    themesKey.add(themeKey);
						    isReadKey = true;
						} else if ("boolean".equals(pName) && "shown_in_list".equals(name)) {
							// Boolean.valueOf yields true only for the text "true" in any letter
							// case. Anything else, including empty text, gives false.
							theme.setShownInList(Boolean.valueOf(xpp.nextText()));
						} else if ("string".equals(pName) && "theme_title".equals(name)) {
							theme.setTitle(getResourceNameByTag(pName, xpp.nextText()));
						} else if ("string".equals(pName) && "theme_description".equals(name)) {
							theme.setDescription(getResourceNameByTag(pName, xpp.nextText()));
						} else if ("drawable".equals(pName) && "preview".equals(name)) {
							theme.setPreview(getResourceNameByTag(pName, xpp.nextText()));
						} else if ("drawable".equals(pName) && "background".equals(name)) {
							theme.setBackground(style, getResourceNameByTag(pName, xpp.nextText()));
						} else if ("drawable".equals(pName) && "waterbody".equals(name)) {
							theme.setWaterbody(style, getResourceNameByTag(pName, xpp.nextText()));
						} else if ("drawable".equals(pName) && "water_surface_above".equals(name)) {
							theme.setWaterSurfaceAbove(style, getResourceNameByTag(pName, xpp.nextText()));
						} else if ("drawable".equals(pName) && "water_surface_below".equals(name)) {
							theme.setWaterSurfaceBelow(style, getResourceNameByTag(pName, xpp.nextText()));
						} else if ("drawable".equals(pName) && "floating_item".equals(name)) {
							theme.setFloatingItem(style, getResourceNameByTag(pName, xpp.nextText()));
						} else if ("integer".equals(pName) && "theme_floating_item_width".equals(name)) {
							theme.setFloatingItemWidth(style, getResourceNameByTag(pName, xpp.nextText()));
						} else if ("integer".equals(pName) && "theme_floating_item_height".equals(name)) {
							theme.setFloatingItemHeight(style, getResourceNameByTag(pName, xpp.nextText()));
						} else if ("integer".equals(pName) && "theme_floating_item_level".equals(name)) {
							theme.setFloatingItemLevel(style, getResourceNameByTag(pName, xpp.nextText()));
						}
	  
						break;
					case XmlPullParser.END_TAG:
						if ("theme".equals(pName))
							themesList.put(theme.getKey(), theme);
						break;
				}
	  
				eventType = xpp.next();
			} 
		} catch (XmlPullParserException e) {
			Log.w(TAG, "Error to parse themes with XmlPullParserException");
			return null;
		} catch (IOException e) {
			Log.w(TAG, "Error to parse themes with IOException");
			return null;
		}

		return new ThemesCollection(themesList, themesKey);
	}

	private static String getResourceNameByTag(String tag, String resValue) {
		int endSuffixIndex = -1;
		
		if ("string".equals(tag)) {
		    endSuffixIndex = getEndSuffixIndex(resValue, SUFFIX_STRING);
		} else if ("drawable".equals(tag)) {
		    endSuffixIndex = getEndSuffixIndex(resValue, SUFFIX_DRAWABLE);
		} else if ("integer".equals(tag)) {
		    endSuffixIndex = getEndSuffixIndex(resValue, SUFFIX_INTEGER);
		}
		
		if (endSuffixIndex != -1) {
		    return resValue.substring(endSuffixIndex);
		}
		
		return resValue;
	}
	
	private static int getEndSuffixIndex(String resValue, String suffix) {
		// The prefix is matched anywhere, not just at the start. For "@string/title" with
		// "@string/", index 0 plus length 8 gives 8, where the bare name begins.
		int suffixIndex = resValue.indexOf(suffix);
		if (suffixIndex != -1) {
		    return suffixIndex + suffix.length();
		} else {
		    return -1;
		}
	}
	
	/**
	 * Returns null when the file is missing, when the parser can't be set up, or when
	 * parseExternalConfigValue reports an error.
	 */
	public static HashMap<String, Integer> parseExternalThemeConfig(File themeConfigXML) {
	    HashMap<String, Integer> themeConfig = null;
	    
	    FileInputStream themeConfigInput = null;
	    try {
	    	themeConfigInput = new FileInputStream(themeConfigXML);
	    	XmlPullParser xpp = Xml.newPullParser();
	    	// With namespace processing off, element names come back exactly as written, prefixes
	    	// included.
	    	xpp.setFeature(
	    			"http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
	    	xpp.setInput(themeConfigInput, null);
	    	
	    	themeConfig = parseExternalConfigValue(xpp);
	    } catch (FileNotFoundException e) {
	    	Log.w(TAG, "Not found external theme config");
	    } catch (XmlPullParserException e) {
	    	Log.w(TAG, "Fail to parse external theme config");
	    } finally {
			// Once the file is open, the stream is closed here on every path, including when
			// parsing returned null.
			if (themeConfigInput != null) {
				try {
				    themeConfigInput.close();
			    } catch (IOException e) {
			    	Log.w(TAG, "Fail to close external theme config");
			    }
			}
	    }
	    
	    return themeConfig;
	}
	
	/**
	 * Collects each integer element's name attribute and parsed text, and a later element with the
	 * same name overwrites the earlier value. A single non-numeric value such as "12px" makes the
	 * whole result null instead of skipping that entry.
	 */
	private static HashMap<String, Integer> parseExternalConfigValue(XmlPullParser xpp) {
	    HashMap<String, Integer> externalThemeConfig = new HashMap<String, Integer>();
	    
	    try {
		    while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
		    	if (xpp.getEventType() == XmlPullParser.START_TAG &&
		    			xpp.getName().equals("integer")) {
		    		String name = xpp.getAttributeValue(null, "name");
		            String value = xpp.nextText();
		            
		            externalThemeConfig.put(name, Integer.parseInt(value));
		    	}
		    	
		    	xpp.next();
		    }
		} catch (XmlPullParserException e) {
			Log.w(TAG, "Fail to parse external theme config value with Xml error");
			return null;
		} catch (IOException e) {
			Log.w(TAG, "Fail to parse external theme config value with IOException");
			return null;
		} catch (NumberFormatException e) {
			Log.w(TAG, "Fail to parse external theme config value");
			return null;
		}
		
		return externalThemeConfig;
	}
}
