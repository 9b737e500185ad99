/*
 * Answers a WeChat server-verification request. The configured token, timestamp and nonce are
 * sorted, joined and SHA-1 hashed. echostr is echoed back only when the lowercase hex equals the
 * signature parameter, and an empty string is returned otherwise.
 */
package nd.huayu.gyt.manager.control.wx;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import javax.servlet.http.HttpServletRequest;

import nd.huayu.gyt.manager.util.CfgUtil;

public class CheckLinkController {
	public static String checkLink(HttpServletRequest request) throws Exception {
		String[] arr = { CfgUtil.get("wx_cfg", "token"), request.getParameter("timestamp"),
				request.getParameter("nonce") };
		// Sorting makes the hash independent of parameter order; a missing timestamp or nonce is
		// null and makes the sort throw NullPointerException.
		Arrays.sort(arr);
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(String.join("", arr).getBytes("UTF-8"));
		return HexFormat.of().formatHex(sha1).equals(request.getParameter("signature")) ? request.getParameter("echostr")
				: "";
	}
}
