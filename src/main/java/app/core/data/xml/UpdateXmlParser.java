/*
 * Pulls each element directly under the root into a map of tag name to text, so a root holding
 * <version>3</version> yields {version=3}.
 */
package app.core.data.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 解析更新文件：version、name、url
 */
public class UpdateXmlParser {

	public HashMap<String, String> parse(InputStream is) throws Exception {
		HashMap<String, String> info = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG && parser.getDepth() == 2) {
				// nextText() leaves the parser on the end tag, so next() carries on from there; a
				// repeated tag keeps its last text.
				info.put(parser.getName(), parser.nextText());
			}
		}
		is.close();
		return info;
	}
}
