/*
 * Reads the settings asset with a pull parser and stores each setting element's trimmed text in
 * the shared Constants map, keyed by its name attribute. A name that appears twice keeps the later
 * value, because put replaces the earlier one.
 */
package com.ralmelor.parsers;

import android.content.Context;
import android.util.Xml;

import com.ralmelor.helpers.Constants;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Loads assets/settings.xml, one {@code <setting name="key">value</setting>} per entry, into
 * Constants.settings. Colours are hex without '#'.
 */
public class SettingsParser {

    private final Context context;

    public SettingsParser(Context context) {
        this.context = context;
    }

    public void loadSettings() throws Exception {
        InputStream in = context.getAssets().open("settings.xml");
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("setting")) {
                    String name = parser.getAttributeValue(null, "name");
                    // nextText leaves the parser on the closing tag, so the loop's next call moves
                    // past this element.
                    Constants.getInstance().settings.put(name, parser.nextText().trim());
                }
            }
        } finally {
            in.close();
        }
    }
}
