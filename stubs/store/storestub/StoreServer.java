// Stand-in for the store server (store-api.example/HelloKittyStoreServer) and the themes server
// (themes.example), which can't be had here. One HTTP server on this machine answers by path,
// whatever the host: the app reaches it through the settings http.proxyHost and http.proxyPort.
// Every answer is built from the catalogue file and the request; the store's answers are
// encrypted as the app's TrippleDesEncryption decrypts them.
package storestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * The server passes every path to this one handler. The catalogue is read once, in the
 * constructor, and after that it is only read. tokens and purchaseLogs change while requests are
 * served, and they are synchronized wrappers, so other threads can read purchaseLogs while the
 * server runs.
 */
public class StoreServer implements HttpHandler {
	/**
	 * Its 24 UTF-8 bytes are the DESede key in encrypt, and they must match the bytes the app
	 * decrypts with.
	 */
	private static final String KEY = "HelloKittyStore-3DES-Key";
	private static final String STORE = "/HelloKittyStoreServer/";
	private static final String THEMES = "/android/HelloKittyHome/";

	/**
	 * Package lines keyed by field 1, kept in file order so GetContentList lists them as written.
	 * The fields are 1 id, 2 title, 3 price, 4 free flag, 5 description and 6 comma-separated
	 * image names.
	 */
	private final Map<String, String[]> packages = new LinkedHashMap<String, String[]>();
	/**
	 * Theme lines: field 1 is the name, and field 2 is the base name of both the theme's image and
	 * its content_url.
	 */
	private final List<String[]> themes = new ArrayList<String[]>();
	/**
	 * Maps a download token to its package id. purchaseReply fills it and nothing removes entries,
	 * so a token works for any number of GetPackage calls.
	 */
	private final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
	/** The query of each purchase log the app sent, in order. */
	public final List<String> purchaseLogs = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	public StoreServer(String cataloguePath) throws IOException {
		// Blank lines and lines with another first field are skipped. split drops trailing empty
		// fields, so "package|a|T|1|true|d|" yields only six fields and the seventh must not be
		// empty.
		for (String line : Files.readAllLines(Paths.get(cataloguePath))) {
			String[] f = line.split("\\|");
			if (f[0].equals("package")) {
				packages.put(f[1], f);
			} else if (f[0].equals("theme")) {
				themes.add(f);
			}
		}
		// Port 0 lets the system choose a free port, which startAsProxy reads back. The server
		// answers as soon as the constructor returns.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts the server and points this JVM's HTTP connections at it. */
	public static StoreServer startAsProxy(String cataloguePath) throws IOException {
		StoreServer store = new StoreServer(cataloguePath);
		// These are the standard java.net proxy properties, so only plain HTTP connections without
		// a proxy of their own are sent here, and HTTPS connections are not.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(store.server.getAddress().getPort()));
		return store;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		// Through a proxy, the request line carries an absolute URI with the host, while a direct
		// request has only a path, so the Host header is used instead. This host goes into every
		// generated URL so that follow-up requests return here.
		String host = "http://" + (uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host"));
		String path = uri.getPath();
		// Values stay URL-encoded, as parseQuery does not decode them.
		Map<String, String> query = parseQuery(uri.getRawQuery());
		byte[] body = null;
		String type = "text/plain";
		try {
			if (path.equals(STORE + "GetContentList")) {
				body = encrypt(contentList(host));
			} else if (path.equals(STORE + "SendPurchaseContentLog")) {
				purchaseLogs.add(uri.getRawQuery());
				body = encrypt(purchaseReply(host, query));
			} else if (path.equals(STORE + "GetPackage") && tokens.containsKey(query.get("token"))) {
				body = encrypt(packageFeed(host, packages.get(tokens.get(query.get("token")))));
			} else if (path.equals(THEMES + "themes.xml")) {
				body = themeList(host).getBytes("UTF-8");
				type = "text/xml";
			} else if (isImage(path)) {
				body = png(path);
				type = "image/png";
			}
		} catch (Exception e) {
			body = null;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			// This length becomes Content-Length, so it must be the exact byte count of body.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/**
	 * Catalogue values are inserted without XML escaping, so titles and other fields must not
	 * contain & or <.
	 */
	private String contentList(String host) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><items>");
		for (String[] p : packages.values()) {
			xml.append("<item><id>").append(p[1]).append("</id><title>").append(p[2])
					.append("</title><image_preview>").append(imageUrl(host, p[1], "preview"))
					.append("</image_preview><price>").append(p[3]).append("</price><free>").append(p[4])
					.append("</free><package>");
			for (String name : p[6].split(",")) {
				xml.append("<image>").append(imageUrl(host, p[1], name)).append("</image>");
			}
			xml.append("</package></item>");
		}
		return xml.append("</items>").toString();
	}

	/**
	 * A free package, or a paid one whose log carries a purchase token, gets a download token and
	 * the address of its feed for that token; any other gets neither.
	 */
	private String purchaseReply(String host, Map<String, String> query) {
		String[] p = packages.get(query.get("packId"));
		String purchaseToken = query.get("purcToken");
		// For example, a package whose field 4 is "true" (case ignored) passes without purcToken.
		// One with "false" needs a non-empty purcToken, whose value is never checked, and an
		// unknown or missing packId is always refused.
		if (p == null || !(Boolean.parseBoolean(p[4]) || (purchaseToken != null && purchaseToken.length() > 0))) {
			return "<result><status>payment required</status></result>";
		}
		// Each call makes a new random token, so logging the same package twice gives two tokens
		// that both work.
		String token = UUID.randomUUID().toString();
		tokens.put(token, p[1]);
		// The feed address uses the request's host, so GetPackage comes back to this server.
		return "<result><status>ok</status><token>" + token + "</token><url_request>" + host + STORE
				+ "GetPackage?token=" + token + "</url_request></result>";
	}

	private String packageFeed(String host, String[] p) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><item><package_id>");
		xml.append(p[1]).append("</package_id><title>").append(p[2]).append("</title><image_preview>")
				.append(imageUrl(host, p[1], "preview")).append("</image_preview><description>").append(p[5])
				.append("</description><package_content>");
		// Each image is listed by name and by a URL that isImage accepts.
		for (String name : p[6].split(",")) {
			xml.append("<image><name>").append(name).append("</name><url>").append(imageUrl(host, p[1], name))
					.append("</url></image>");
		}
		return xml.append("</package_content></item>").toString();
	}

	private String themeList(String host) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><themes>");
		for (String[] t : themes) {
			// The image lives under THEMES and content_url is only the bare field 2, whereas
			// package images live under STORE.
			xml.append("<theme><name>").append(t[1]).append("</name><image_url>").append(host).append(THEMES)
					.append("images/").append(t[2]).append(".png</image_url><content_url>").append(t[2])
					.append("</content_url></theme>");
		}
		return xml.append("</themes>").toString();
	}

	private static String imageUrl(String host, String packageId, String name) {
		return host + STORE + "images/" + packageId + "/" + name + ".png";
	}

	/** Only the images that the catalogue names exist. */
	private boolean isImage(String path) {
		for (String[] t : themes) {
			if (path.equals(THEMES + "images/" + t[2] + ".png")) {
				return true;
			}
		}
		for (String[] p : packages.values()) {
			// Adding "preview" lets the image_preview URLs match too. These paths must stay in
			// step with imageUrl and themeList, or the images 404.
			for (String name : (p[6] + ",preview").split(",")) {
				if (path.equals(STORE + "images/" + p[1] + "/" + name + ".png")) {
					return true;
				}
			}
		}
		return false;
	}

	/** A solid square whose colour comes from the image's path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		// Keeping the hash's low 24 bits gives an RGB value, so a path always gets the same
		// colour; for example, a hash of 0x12345678 gives 0x345678.
		int rgb = path.hashCode() & 0xFFFFFF;
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DESede"));
		// The reply body is the Base64 text of the ECB ciphertext, not the raw cipher bytes.
		return Base64.getEncoder().encode(cipher.doFinal(text.getBytes("UTF-8")));
	}

	/**
	 * Splits on & and then on the first =, so a value may itself contain =. A key with no = maps
	 * to "", and a repeated key keeps its last value; for example, "packId=7&purcToken" gives
	 * packId "7" and purcToken "", which purchaseReply treats as absent.
	 */
	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
		return query;
	}
}
