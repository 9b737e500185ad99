// 微信API服务器的替身，仅供本地测试：java stubs/WxApiStub.java PORT FOLDER
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.sun.net.httpserver.HttpServer;

public class WxApiStub {
	public static void main(String[] args) throws Exception {
		String token = UUID.randomUUID().toString();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String url = exchange.getRequestURI() + "&";
			Path media = Path.of(args[1], url.replaceAll(".*[?&]media_id=(.*?)&.*", "$1"));
			byte[] body = "{\"errcode\":40001}".getBytes();
			if (url.startsWith("/cgi-bin/token?")) {
				// Any appid and secret get this per-run token, whereas the real service rejects
				// wrong credentials and also returns expires_in.
				body = ("{\"access_token\":\"" + token + "\"}").getBytes();
			} else if (url.startsWith("/cgi-bin/media/get?") && url.contains("access_token=" + token + "&")
					&& Files.isRegularFile(media)) {
				body = Files.readAllBytes(media);
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
	}
}
