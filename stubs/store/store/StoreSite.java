/*
 * Stand-in for the store site, which can't be reached here: a small HTTP server on 127.0.0.1 that
 * serves, computed from stubs/store/movies.tsv, the "top" page with the category links, the listing
 * page of any key in card markup, paged by start and num, and an image for each movie.
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class StoreSite {
	public static final int ID = 0, GENRE = 1, GENRE_TITLE = 2, AGE = 3, NEW = 4, PRICE = 5, RATING = 6, TITLE = 7, DESC = 8;
	private final List<String[]> movies = new ArrayList<String[]>();
	private final HttpServer server;
	/** Pages asked for (the top page and listings), images left out. */
	public final AtomicInteger pageRequests = new AtomicInteger();
	/** Past the last row, serve the first page again instead of an empty one. */
	public volatile boolean repeatPastEnd = false;

	public StoreSite() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/store/movies.tsv"), StandardCharsets.UTF_8))
			if (!line.startsWith("#"))
				movies.add(line.split("\t"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/movies/";
	}

	/** The movies that the listing of a key holds, in rank order; genre MOVIE stands for all. */
	public List<String[]> listing(String key) {
		String[] path = key.replaceFirst("\\?.*", "").split("/");
		String genre = path[0].equals("category") ? path[1] : "MOVIE";
		String age = key.contains("?age=") ? key.substring(key.indexOf("?age=") + 5) : null;
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] m : movies)
			if ((genre.equals("MOVIE") || genre.equals(m[GENRE])) && (age == null || age.equals(m[AGE]))
					&& (!key.contains("movers_shakers") || m[NEW].equals("1")))
				rows.add(m);
		return rows;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		if (exchange.getRequestURI().getQuery() != null)
			for (String pair : exchange.getRequestURI().getQuery().split("&"))
				query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		byte[] body;
		if (path.startsWith("/img/")) {
			body = image(path);
		} else {
			pageRequests.incrementAndGet();
			String key = path.substring("/store/movies/".length());
			if (query.containsKey("age"))
				key += "?age=" + query.get("age");
			body = (key.equals("top") ? topPage()
					: listingPage(key, Integer.parseInt(query.get("start")), Integer.parseInt(query.get("num"))))
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The MOVIE link, each genre and its age ranges, then the TV link and the TV genres. */
	private String topPage() {
		StringBuilder links = new StringBuilder(link("parent", "MOVIE", "Movies"));
		Set<String> seen = new HashSet<String>();
		for (boolean tv : new boolean[] { false, true }) {
			if (tv)
				links.append(link("parent", "TV", "TV"));
			for (String[] m : movies) {
				if (m[GENRE].startsWith("TV_") != tv)
					continue;
				if (seen.add(m[GENRE]))
					links.append(link("child", m[GENRE], m[GENRE_TITLE]));
				if (!m[AGE].equals("0") && seen.add(m[GENRE] + m[AGE]))
					links.append(link("child", m[GENRE] + "?age=AGE_RANGE" + m[AGE], m[GENRE_TITLE] + ", age range " + m[AGE]));
			}
		}
		return "<html><body><div class=\"action-bar movies\">\n" + links + "</div></body></html>";
	}

	private static String link(String kind, String category, String title) {
		return "<a class=\"" + kind + "-submenu-link\" href=\"/store/movies/category/" + category + "\" title=\""
				+ title + "\">" + title + "</a>\n";
	}

	private String listingPage(String key, int start, int num) {
		List<String[]> rows = listing(key);
		if (start >= rows.size() && repeatPastEnd)
			start = 0;
		StringBuilder page = new StringBuilder("<html><body>\n");
		for (String[] m : rows.subList(Math.min(start, rows.size()), Math.min(start + num, rows.size())))
			page.append("<div class=\"card-content id-track-click id-track-impression\" data-docid=\"movie-")
					.append(m[ID]).append("\"><div class=\"details\"><img src=\"http://127.0.0.1:")
					.append(server.getAddress().getPort()).append("/img/").append(m[ID]).append(".png\">")
					.append("<a class=\"title\" title=\"").append(m[TITLE]).append("\">").append(m[TITLE]).append("</a>")
					.append("<a class=\"subtitle\" title=\"").append(m[GENRE_TITLE]).append("\">")
					.append(m[GENRE_TITLE]).append("</a><div class=\"current-rating\" style=\"width: ")
					.append(m[RATING]).append("%;\"></div><span>")
					.append(NumberFormat.getCurrencyInstance().format(Double.parseDouble(m[PRICE])))
					.append("</span><div class=\"description\">").append(m[DESC]).append("</div></div></div>\n");
		return page.append("</body></html>").toString();
	}

	/** A square in a colour of the movie's own. */
	private static byte[] image(String path) throws IOException {
		// The store serves real artwork, but here any path under /img/ yields a 32 by 32 PNG
		// filled with one colour from the path's hash, so even an unknown id never fails.
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 32 * 32; i++)
			image.setRGB(i % 32, i / 32, path.hashCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
