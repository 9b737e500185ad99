/*
 * Runs the whole app against a separate process that serves the WeChat API from a temporary
 * folder. Before the tests, the stub's base URL and that folder go into system properties, which
 * CfgUtil reads ahead of wx_cfg.properties. Token and media calls therefore reach the stub, and
 * downloads land in the folder. Each test posts signed XML to /wx/index through MockMvc and
 * compares the reply without its time-stamped header.
 */
package nd.huayu.gyt.manager.control.wx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Scanner;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class WxControllerTest {
	@TempDir
	static Path dir;
	static Process stub;
	@Autowired
	MockMvc mvc;

	@BeforeAll
	static void startStub() throws Exception {
		// The stub serves this file as media id m1, so every download in media() should copy the
		// text media.
		Files.writeString(dir.resolve("m1"), "media");
		// Port 0 lets the stub take a free port; the source-file path is resolved against the
		// working directory.
		stub = new ProcessBuilder("java", "stubs/WxApiStub.java", "0", dir.toString()).start();
		// nextLine blocks until the stub prints its URL after starting, so the server is already
		// listening before any test runs.
		System.setProperty("wx_cfg.api", new Scanner(stub.getInputStream()).nextLine());
		System.setProperty("wx_cfg.media_dir", dir.toString());
	}

	@AfterAll
	static void stopStub() {
		// Ends the stub process started in startStub.
		stub.destroy();
	}

	// sha1("19")
	String send(String query, String type, String more) throws Exception {
		// The fixed timestamp, nonce and signature pass the check. replaceAll strips everything up
		// to CreateTime only when the reply is addressed to u from gh, so the compared text no
		// longer depends on the clock.
		return mvc.perform(post("/wx/index?" + query + "&timestamp=9&nonce=1&signature=b3f0c7f6bb763af1be91d9e74eabfeb199dc1f1f")
				.content("<xml><ToUserName>gh</ToUserName><FromUserName>u</FromUserName><MsgType>" + type + "</MsgType>"
						+ more + "</xml>")).andReturn().getResponse().getContentAsString()
				.replaceAll(".*\\[u]].*\\[gh]].*</CreateTime>", "");
	}

	@Test
	void checkLink() throws Exception {
		assertEquals("ok", send("echostr=ok", "", ""));
		// The earlier signature=x wins because getParameter returns the first value, so the check
		// fails and nothing is echoed.
		assertEquals("", send("signature=x&echostr=ok", "", ""));
	}

	@Test
	void text() throws Exception {
		String text = "<MsgType><![CDATA[text]]></MsgType><Content><![CDATA[";
		// Expects a keyword reply from the answers file, then the default answer for an unknown
		// keyword.
		assertEquals(text + "您好]]></Content></xml>", send("", "text", "<Content>你好</Content>"));
		assertEquals(text + "欢迎关注]]></Content></xml>", send("", "text", "<Content>?</Content>"));
		// A bad signature also yields an empty body for messages.
		assertEquals("", send("signature=x", "text", "<Content>?</Content>"));
	}

	@Test
	void media() throws Exception {
		for (String tag : new String[] { "Image", "Voice", "Video" }) {
			String type = tag.toLowerCase();
			// Each media type should echo the same media id back and save the download under
			// u/type/m1.
			assertEquals("<MsgType><![CDATA[" + type + "]]></MsgType><" + tag + "><MediaId><![CDATA[m1]]></MediaId></"
					+ tag + "></xml>", send("", type, "<MediaId>m1</MediaId><ThumbMediaId>m1</ThumbMediaId>"));
			assertEquals("media", Files.readString(dir.resolve("u/" + type + "/m1")));
		}
		// A video also brings its thumbnail, which is expected under u/VideoThumbPic.
		assertEquals("media", Files.readString(dir.resolve("u/VideoThumbPic/m1")));
	}

	@Test
	void otherTypes() throws Exception {
		// Link and event messages expect an empty reply, and an unknown type expects an exception
		// out of perform.
		assertEquals("", send("", "link", ""));
		assertEquals("", send("", "event", ""));
		assertThrows(Exception.class, () -> send("", "x", ""));
	}
}
