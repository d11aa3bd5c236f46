package com.zennobex.android.appsflyer;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class KZUtils {

	/**
	 * Reads a config file whose root element holds one element per entry, such as
	 * &lt;config&gt;&lt;AFKey&gt;...&lt;/AFKey&gt;&lt;/config&gt;, and returns name to text. Closes the stream.
	 */
	public static Map<String, String> getConfigInfo(InputStream is) throws XmlPullParserException, IOException {
		Map<String, String> info = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					info.put(parser.getName(), parser.nextText().trim());
				}
			}
		} finally {
			is.close();
		}
		return info;
	}
}
