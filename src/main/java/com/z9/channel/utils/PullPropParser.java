/*
 * Parses the product table with Android's pull parser into Prop objects, one for each <prop> start
 * tag at any depth, in document order.
 */
package com.z9.channel.utils;

import android.util.Xml;

import com.z9.channel.model.Prop;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads each &lt;prop id="…" sdk_code="…"/&gt; of the product table.
 */
public class PullPropParser implements PropParser {

    @Override
    public List<Prop> parse(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        List<Prop> props = new ArrayList<Prop>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
             event = parser.next()) {
            // Other elements are skipped, and a missing id or sdk_code attribute leaves null in
            // the Prop rather than raising an error.
            if (event == XmlPullParser.START_TAG && "prop".equals(parser.getName())) {
                props.add(new Prop(parser.getAttributeValue(null, "id"),
                        parser.getAttributeValue(null, "sdk_code")));
            }
        }
        return props;
    }
}
