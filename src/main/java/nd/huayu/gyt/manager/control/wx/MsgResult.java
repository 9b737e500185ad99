/*
 * Writes an XML reply as UTF-8 bytes to the response body and flushes it, setting no content type.
 */
package nd.huayu.gyt.manager.control.wx;

import javax.servlet.http.HttpServletResponse;

public class MsgResult {
	public static void result(HttpServletResponse response, String xml) throws Exception {
		response.getOutputStream().write(xml.getBytes("UTF-8"));
		response.flushBuffer();
	}
}
