/*
 * Parses an XML string with a default DOM parser and maps each requested tag name to the text of
 * its first matching element anywhere in the document. Tags that are not found are left out, so
 * looking them up in the map gives null.
 */
package nd.huayu.gyt.util;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Xml {
	public static Map<String, String> xmlStr2Map(String xmlStr, String[] items) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xmlStr)));
		Map<String, String> map = new HashMap<>();
		for (String item : items) {
			// getElementsByTagName searches all descendants in document order; item(0) is null
			// when nothing matches.
			Node node = doc.getElementsByTagName(item).item(0);
			if (node != null) {
				map.put(item, node.getTextContent());
			}
		}
		return map;
	}
}
