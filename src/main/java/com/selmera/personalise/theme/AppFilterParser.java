/*
 * Builds one string-to-string map of theme data from two XML sources, "appfilter" and then "desk",
 * each read from the theme's XML resource of that name or, when that is null, from an asset file
 * of the same name. From "appfilter", item tags map component strings to drawable names, a scale
 * tag adds a "scale" entry, and the attribute values of the mask, back, upon and folder tags fill
 * four inherited lists that are emptied at the start of each call. From "desk", dock items add
 * entries keyed by short shortcut names, and the desk tag adds a "wallpaper" entry. A parse or
 * read error in the first source is printed and stops that source only, so the second one is still
 * read.
 */
package com.selmera.personalise.theme;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppFilterParser extends BaseThemeParser {
    
    /**
     * Returns a new map on each call, while the four lists are shared state filled as a side
     * effect, so they reflect only the latest call; when the same key occurs twice, the later
     * value replaces the earlier one.
     */
    public HashMap<String,String> readFilterMap(ThemeResourcesExtractor resources)
    {
        HashMap<String,String> iconMaps = new HashMap<String,String>();
        // Clearing an existing list keeps entries from an earlier call from piling up.
        if(masks == null)
            masks = new ArrayList<String>();
        else
            masks.clear();
        
        if(backgrounds == null)
            backgrounds = new ArrayList<String>();
        else
            backgrounds.clear();
        
        if(foregrounds == null)
            foregrounds = new ArrayList<String>();
        else
            foregrounds.clear();
        
        if(folders == null)
            folders = new ArrayList<String>();
        else
            folders.clear();
        
        InputStream inputStream = null; 
             
        // Load app icon mappings
        XmlPullParser parser = resources.getXmlResource("appfilter");
        
        try {
          
            // A theme without an XML resource falls back to an asset; if the asset is also
            // missing, open throws an IOException, which is caught below.
            if(parser == null)
            {                
                inputStream = resources.getAssets().open("appfilter");
                parser = XmlPullParserFactory.newInstance().newPullParser();
                // A null encoding lets the pull parser detect the encoding from the stream.
                parser.setInput(inputStream, null);
            }
                   
            if (parser != null) {
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        if (tag != null) {
                            if (tag.equals("item")) {
                                String componentName = parser.getAttributeValue(null, "component");
                                String drawableName = parser.getAttributeValue(null, "drawable");
                                
                                // The component is reduced to the text between the prefix and the
                                // final character, e.g. "ComponentInfo{com.app/com.app.Main}"
                                // becomes "com.app/com.app.Main"; values without the prefix are
                                // kept as they are.
                                if(componentName != null && componentName.contains("ComponentInfo{"))
                                {
                                    
                                    int ival = componentName.indexOf("ComponentInfo{");
                                    int prefixLength = "ComponentInfo{".length();
                                    componentName = componentName.substring(ival + prefixLength, componentName.length() - 1);

                                }
                                // A missing component attribute gives a null key, which HashMap
                                // accepts.
                                iconMaps.put(componentName, drawableName);
                                
                            } else if (tag.equals("iconmask")) {
                                
                                // Every attribute value is taken in attribute order, whatever its
                                // name, e.g. img1="a" img2="b" adds "a" and then "b".
                                int count = parser.getAttributeCount();
                                for (int i = 0; i < count; i++) {
                                  
                                    String drawableName = parser.getAttributeValue(i);
                                    masks.add(drawableName); 
                                }
                            } else if (tag.equals("iconback")){
                                
                                int count = parser.getAttributeCount();
                                for (int i = 0; i < count; i++) {
                                  
                                    String drawableName = parser.getAttributeValue(i);
                                    backgrounds.add(drawableName); 
                                }
                            }else if (tag.equals("iconupon")) {
                                int count = parser.getAttributeCount();
                                for (int i = 0; i < count; i++) {
                                  
                                    String drawableName = parser.getAttributeValue(i);
                                    foregrounds.add(drawableName); 
                                }
                            }else if (tag.equals("folder")){
                                int count = parser.getAttributeCount();
                                for (int i = 0; i < count; i++) {
                                  
                                    String drawableName = parser.getAttributeValue(i);
                                    folders.add(drawableName); 
                                }
                            }  else if (tag.equals("scale")) {
                                // The factor shares the map with the component keys under the
                                // fixed key "scale", and it is stored as null when the attribute
                                // is absent.
                                String factor = parser.getAttributeValue(null, "factor");
                                iconMaps.put("scale", factor);
                                
                            }
                        }
                    }
                    // An exception from next ends the loop, keeping what was read up to that
                    // point.
                    eventType = parser.next();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException xe) {
            xe.printStackTrace();
        }
        finally
        {
            // Only the asset stream is closed here; a parser taken from resources was not opened
            // in this method.
            if(inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reset so that the second finally block does not close the first stream again when "desk"
        // comes from a resource.
        inputStream = null;
        
        XmlPullParser pu = resources.getXmlResource("desk");
        try {
            if(pu == null)
            {
                inputStream = resources.getAssets().open("desk");
                pu = XmlPullParserFactory.newInstance().newPullParser();
                pu.setInput(inputStream, null);
            }
            
            if(pu != null)
            {
                int event = pu.getEventType();
                // Holds the Index of the latest SymtemDockItem, which the next Wallpaper tag uses
                // as its key.
                String currentIndex = "";
                while(event != XmlPullParser.END_DOCUMENT)
                {
                    if(event == XmlPullParser.START_TAG)
                    {
                        String tag = pu.getName();
                        if(tag != null)
                        {
                            if(tag.equals("SymtemDockItem"))
                            {
                                currentIndex = pu.getAttributeValue(null, "Index");
                            }
                            else if(tag.equals("Wallpaper"))
                            {
                                String image = pu.getAttributeValue(null, "Image");                                
                                // A missing Index attribute leaves currentIndex null, and that
                                // case is skipped.
                                String name = currentIndex != null ? shortcutNameFor(currentIndex) : null;
                                if(name != null)
                                {
                                    iconMaps.put(name, image);
                                    // After one use the index is reset, and shortcutNameFor("")
                                    // returns null, so a later Wallpaper tag without a new dock
                                    // item adds nothing.
                                    currentIndex = "";
                                }
                            }
                            else if(tag.equals("Desk"))
                            {
                                String desk = pu.getAttributeValue(null, "Wallpaper");
                                // An empty or missing Wallpaper attribute adds no "wallpaper" key.
                                if(!TextUtils.isEmpty(desk))
                                    iconMaps.put("wallpaper", desk);
                            }
                        }
                        
                    }
                    event = pu.next();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally
        {
            if(inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return iconMaps;
    }
    
    
    /**
     * Maps a dock index from "0" to "4" to a name and returns null for any other value; e.g. "2"
     * gives "shortcut:appall", which is then cut to "appall".
     */
    private String shortcutNameFor(String index)
    {
        String name = null;
        if (index.equals("0"))
        {
           name = "shortcut:phone";
        }
        else if (index.equals("1"))
        {
           name = "shortcut:contacts";
        }
        else if (index.equals("2"))
        {
           name = "shortcut:appall";
        }
        else if (index.equals("3"))
        {
           name = "shortcut:mms";
        }
        else if (index.equals("4"))
        {
          name = "shortcut:browser";
        }
        
        if(name != null)
        {
            // indexOf returns -1 when there is no colon, so ival is 0, the check fails, and the
            // name becomes null; a colon at the end also gives null.
            int ival = name.indexOf(":") + 1;            
            if(ival > 0 && ival < name.length())
                name = name.substring(ival);
            else
                name = null;
        }
        return name;
    }
}
