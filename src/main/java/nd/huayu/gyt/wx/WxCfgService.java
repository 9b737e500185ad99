/*
 * Fetches an access token from the configured API base using the client_credential grant and
 * returns its access_token field as text.
 */
package nd.huayu.gyt.wx;

import java.net.URL;

import nd.huayu.gyt.manager.util.CfgUtil;

import org.springframework.stereotype.Service;

import com.fasterxml.jackson.databind.ObjectMapper;

@Service
public class WxCfgService {
	public String getAccessToken(String appid, String appsecret) throws Exception {
		// A new token is requested on every call; a JSON reply without access_token makes required
		// throw IllegalArgumentException.
		return new ObjectMapper().readTree(new URL(CfgUtil.get("wx_cfg", "api")
				+ "/cgi-bin/token?grant_type=client_credential&appid=" + appid + "&secret=" + appsecret))
				.required("access_token").asText();
	}
}
