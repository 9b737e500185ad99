/*
 * Reads one key from name.properties at the classpath root, reloading the file on every call.
 */
package nd.huayu.gyt.manager.util;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class CfgUtil {
	// 系统属性name.key优先
	public static String get(String name, String key) throws Exception {
		Properties props = new Properties();
		// A missing properties file gives a null stream, so the reader constructor throws; an
		// absent key returns null.
		try (Reader reader = new InputStreamReader(
				CfgUtil.class.getResourceAsStream("/" + name + ".properties"), "UTF-8")) {
			props.load(reader);
		}
		return System.getProperty(name + "." + key, props.getProperty(key));
	}
}
