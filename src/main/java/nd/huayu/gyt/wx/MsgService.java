/*
 * Picks keyword replies and builds WeChat passive-reply XML. addTextMsg maps the incoming Content
 * to an answer from wx_answer.properties. Each msgReturn* method wraps text or a media id in the
 * element its type needs, and all of them share the envelope built by msgReturn from the parsed
 * request map.
 */
package nd.huayu.gyt.wx;

import java.util.Map;

import nd.huayu.gyt.manager.util.CfgUtil;

import org.springframework.stereotype.Service;

@Service
public class MsgService {
	// 按关键词回复
	public BTextMsg addTextMsg(Map<String, String> map) throws Exception {
		// The message text itself is the property key, so text that matches no entry gives null,
		// and the default entry is used instead.
		String answer = CfgUtil.get("wx_answer", map.get("Content"));
		return new BTextMsg(answer != null ? answer : CfgUtil.get("wx_answer", "default"));
	}

	public String msgReturnText(Map<String, String> map, String content) {
		return msgReturn(map, "text", "<Content><![CDATA[" + content + "]]></Content>");
	}

	public String msgReturnImage(Map<String, String> map, String mediaId) {
		return msgReturn(map, "image", "<Image><MediaId><![CDATA[" + mediaId + "]]></MediaId></Image>");
	}

	public String msgReturnVoice(Map<String, String> map, String mediaId) {
		return msgReturn(map, "voice", "<Voice><MediaId><![CDATA[" + mediaId + "]]></MediaId></Voice>");
	}

	public String msgReturnVideo(Map<String, String> map, String mediaId) {
		return msgReturn(map, "video", "<Video><MediaId><![CDATA[" + mediaId + "]]></MediaId></Video>");
	}

	/**
	 * Sender and recipient are swapped so that the reply goes from the account back to the user.
	 * CreateTime is in Unix seconds: for example, 1700000000123 ms becomes 1700000000. All values
	 * are inserted inside CDATA as given.
	 */
	private String msgReturn(Map<String, String> map, String msgType, String body) {
		return "<xml><ToUserName><![CDATA[" + map.get("FromUserName") + "]]></ToUserName><FromUserName><![CDATA["
				+ map.get("ToUserName") + "]]></FromUserName><CreateTime>" + System.currentTimeMillis() / 1000
				+ "</CreateTime><MsgType><![CDATA[" + msgType + "]]></MsgType>" + body + "</xml>";
	}
}
