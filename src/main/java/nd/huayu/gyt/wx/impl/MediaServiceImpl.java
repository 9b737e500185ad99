/*
 * Downloads one media item from the API's media/get endpoint and stores it under the configured
 * media folder. Each instance is bound to one token and one media id, and downloadMedia picks the
 * subfolder from the sender and the type.
 */
package nd.huayu.gyt.wx.impl;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import nd.huayu.gyt.manager.util.CfgUtil;

public class MediaServiceImpl {
	private String accessToken;
	private String mediaId;

	public MediaServiceImpl(String accessToken, String mediaId) {
		this.accessToken = accessToken;
		this.mediaId = mediaId;
	}

	public void downloadMedia(String fromUserName, String type) throws Exception {
		// For example, media_dir D, user u, type image and id m1 give D/u/image/m1.
		Path file = Path.of(CfgUtil.get("wx_cfg", "media_dir"), fromUserName, type, mediaId);
		// Parent folders are created first because Files.copy does not create them.
		Files.createDirectories(file.getParent());
		try (InputStream in = new URL(CfgUtil.get("wx_cfg", "api") + "/cgi-bin/media/get?access_token=" + accessToken
				+ "&media_id=" + mediaId).openStream()) {
			// REPLACE_EXISTING lets a repeated id overwrite the earlier file instead of throwing
			// FileAlreadyExistsException.
			Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
