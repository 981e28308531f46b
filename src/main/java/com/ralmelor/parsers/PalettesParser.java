/*
 * Reads the palettes asset with a pull parser and appends one Palette to the shared Constants list
 * for each palette element. Each palette gets the trimmed text of the color elements that follow
 * it. A second call appends every palette again, because this method never clears the list.
 */
package com.ralmelor.parsers;

import android.content.Context;
import android.util.Xml;

import com.ralmelor.helpers.Constants;
import com.ralmelor.models.Palette;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Loads assets/palettes.xml, {@code <palette>} elements of {@code <color>} hex values without '#',
 * into Constants.palettes.
 */
public class PalettesParser {

    private final Context context;

    public PalettesParser(Context context) {
        this.context = context;
    }

    public void loadPalettes() throws Exception {
        InputStream in = context.getAssets().open("palettes.xml");
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Stays null until the first palette element, so any color element before it is
            // skipped.
            Palette palette = null;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("palette")) {
                    palette = new Palette();
                    Constants.getInstance().palettes.add(palette);
                } else if (parser.getName().equals("color") && palette != null) {
                    palette.colors.add(parser.nextText().trim());
                }
            }
        } finally {
            in.close();
        }
    }
}
