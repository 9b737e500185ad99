/*
 * Handles callbacks on /wx/index from the messaging platform. A request carrying echostr is
 * answered with the verification handshake. Otherwise the XML message in the body is parsed and
 * answered according to its MsgType. The body is read into one string, and its signature is
 * checked through CheckLinkController, except on local port 8080, where the XML comes from
 * parameter "0" instead. The text, image, voice and video branches build a reply through
 * MsgService, and the media branches first download the file using an access token fetched from
 * the wx_cfg settings on each request.
 */
package nd.huayu.gyt.manager.control.wx;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nd.huayu.gyt.manager.control.WithoutAuthorization;
import nd.huayu.gyt.manager.util.CfgUtil;
import nd.huayu.gyt.util.Xml;
import nd.huayu.gyt.wx.BTextMsg;
import nd.huayu.gyt.wx.MsgService;
import nd.huayu.gyt.wx.WxCfgService;
import nd.huayu.gyt.wx.impl.MediaServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/wx")
public class WxController {
	@Autowired
	WxCfgService wxCfgService;
	@Autowired
	MsgService msgService;

	@RequestMapping(value = "/index", produces = "application/json;charset=UTF-8")
	@WithoutAuthorization
	String index(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 解决中文乱码问题
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=utf-8");

		// 检测是否是第一次回传时的校验链接
		String echostr = request.getParameter("echostr");
		// When echostr is present, the request is only a verification call, so its result is
		// returned without reading the body or fetching a token.
		if (echostr != null) {
			// 检查有效性
			return CheckLinkController.checkLink(request);
		}

		// The token is fetched before the message type is known, so text, event and link messages
		// also trigger this call.
		String accessToken = wxCfgService.getAccessToken(CfgUtil.get("wx_cfg", "appid"),
				CfgUtil.get("wx_cfg", "appsecret"));

		// 读取xml内容
		InputStream inputStream = request.getInputStream();
		StringBuilder sb = new StringBuilder();
		InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
		BufferedReader br = new BufferedReader(isr);
		String str = "";
		// readLine drops line breaks, so multi-line XML is joined into one line, and parsing
		// depends on tags, not newlines.
		while ((str = br.readLine()) != null) {
			sb.append(str);
		}
		String paramXmlStr = sb.toString();
		// 本地8080端口时从参数"0"读取xml
		if (8080 == request.getLocalPort()) {
			paramXmlStr = request.getParameter("0");
		} else if ("".equals(CheckLinkController.checkLink(request))) {
			return "";// 签名不符
		}
		// This can only be null in the port 8080 branch, when parameter "0" is absent.
		if (paramXmlStr == null) {
			return "";
		}

		System.out.println("-========================-----");
		System.out.println(paramXmlStr);
		System.out.println("-========================-----");

		String[] items = { "MsgType" };
		// Only MsgType is extracted here, and each branch re-parses the same string with its own
		// list of tag names.
		Map<String, String> map = Xml.xmlStr2Map(paramXmlStr, items);
		String msgType = map.get("MsgType");

		if (msgType != null && !"".equals(msgType)) {
			switch (msgType) {
			case "text"://文本消息
				String[] textItems = { "ToUserName", "FromUserName", "CreateTime", "MsgType", "Content", "MsgId" };
				Map<String, String> textMap = Xml.xmlStr2Map(paramXmlStr, textItems);
				BTextMsg msg = msgService.addTextMsg(textMap);
				String returnXml = msgService.msgReturnText(textMap, msg.getAnswer());

				// Locally, the text reply XML is returned as the body. Elsewhere it is handed to
				// MsgResult.result with the response, and the method returns an empty string.
				if (8080 == request.getLocalPort()) {
					return returnXml;// 如果是本地直接返回xml内容即可
				} else {
					MsgResult.result(response, returnXml);
					return "";
				}
			case "image":// 图片消息
				String[] imgItems = { "ToUserName", "FromUserName", "CreateTime", "MsgType", "PicUrl", "MediaId",
						"MsgId" };
				Map<String, String> imgMap = Xml.xmlStr2Map(paramXmlStr, imgItems);

				// Each media branch creates a new MediaServiceImpl for one media id and labels the
				// download with the sender and the message type.
				MediaServiceImpl mediaServiceImpl = new MediaServiceImpl(accessToken, imgMap.get("MediaId"));
				mediaServiceImpl.downloadMedia(imgMap.get("FromUserName"), imgMap.get("MsgType"));

				String returnXmlImage = msgService.msgReturnImage(imgMap, imgMap.get("MediaId"));

				MsgResult.result(response, returnXmlImage);
				break;
			case "voice":// 语音消息
				String[] voiceItems = { "ToUserName", "FromUserName", "CreateTime", "MsgType", "MediaId", "Format",
						"MsgId" };
				Map<String, String> voiceMap = Xml.xmlStr2Map(paramXmlStr, voiceItems);

				MediaServiceImpl mediaServiceImplVoice = new MediaServiceImpl(accessToken, voiceMap.get("MediaId"));
				mediaServiceImplVoice.downloadMedia(voiceMap.get("FromUserName"), voiceMap.get("MsgType"));

				String returnXmlVoice = msgService.msgReturnVoice(voiceMap, voiceMap.get("MediaId"));
				MsgResult.result(response, returnXmlVoice);
				break;
			case "video":// 视频消息

				String[] videoItems = { "ToUserName", "FromUserName", "CreateTime", "MsgType", "MediaId", "ThumbMediaId",
						"MsgId" };
				Map<String, String> videoMap = Xml.xmlStr2Map(paramXmlStr, videoItems);

				MediaServiceImpl mediaServiceImplVideo = new MediaServiceImpl(accessToken, videoMap.get("MediaId"));
				mediaServiceImplVideo.downloadMedia(videoMap.get("FromUserName"), videoMap.get("MsgType"));

				// The thumbnail has its own media id, so a second download runs with the fixed
				// label "VideoThumbPic" in place of the message type.
				MediaServiceImpl mediaServiceImplVideoThumbPic = new MediaServiceImpl(accessToken,
						videoMap.get("ThumbMediaId"));
				mediaServiceImplVideoThumbPic.downloadMedia(videoMap.get("FromUserName"), "VideoThumbPic");

				String returnXmlVideo = msgService.msgReturnVideo(videoMap, videoMap.get("MediaId"));
				MsgResult.result(response, returnXmlVideo);
				break;
			case "shortvideo":// 小视频消息
				String[] shortVideoItems = { "ToUserName", "FromUserName", "CreateTime", "MsgType", "MediaId",
						"ThumbMediaId", "MsgId" };
				Xml.xmlStr2Map(paramXmlStr, shortVideoItems);
				break;
			case "location":// 地理位置消息
				String[] locationItems = { "ToUserName", "FromUserName", "CreateTime", "MsgType", "MediaId",
						"ThumbMediaId", "MsgId" };
				Xml.xmlStr2Map(paramXmlStr, locationItems);
				break;
			// Event and link messages fall through to the final empty return without building any
			// reply.
			case "event":// 事件推送
			case "link":// 链接消息
				break;
			// An unknown type raises an exception, as does a missing or empty MsgType in the else
			// branch.
			default:
				throw new Exception("msgType参数类型错误");
			}
		} else {
			throw new Exception("msgType参数未设置");
		}
		// The image, voice and video branches also end here, after their reply XML has been passed
		// to MsgResult.
		return "";
	}
}
