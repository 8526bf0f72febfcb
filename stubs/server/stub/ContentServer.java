// Stand-in for the app's content server: answers the app's acts on /open_api/rest2.php, chapter audio
// and images, from stubs/server/data.json (or the file named by the system property stub.data).
// A test can hold or replace the reply to one act through system properties (see handle).
// The data lists newspaper issues and each magazine's issues oldest first, industry news newest first.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * Each POST to the act endpoint is form-decoded, its param JSON parsed (an empty object if that
 * fails), and then answered by answer under the instance lock, so the support counts, favourites,
 * follows and comments held in memory change one request at a time and are lost when the JVM ends.
 * Every reply, success or failure, sits under "result" with a status_info of code and message, and
 * a successful reply is status 100. The counts are seeded from the data's pages and articles when
 * the server is built, and later supports add to them.
 */
public class ContentServer implements HttpHandler {
	private static final String RUNNING = "stub.server.running";
	private static final String AUDIO_URL = "http://api.reader.example/audio/";
	private static final byte[] AUDIO = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};

	private final JsonObject data;
	private final byte[] png;
	/** support counts by page or article id (the ids of the data do not overlap) */
	private final Map<String, Integer> counts = new HashMap<String, Integer>();
	/** "user/id" of supports already counted */
	private final Set<String> supported = new HashSet<String>();
	private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	/** user → article id → add time, in the order added */
	private final Map<String, Map<String, String>> favourites = new HashMap<String, Map<String, String>>();
	/** article id → comments, in the order added */
	private final Map<String, JsonArray> comments = new HashMap<String, JsonArray>();

	/**
	 * Starts the server once per JVM. The guard is a system property, shared by every class loader
	 * that loads this class; a port already bound means another loader or process serves it.
	 */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty(RUNNING) != null) {
				return;
			}
			final ContentServer handler;
			try {
				handler = new ContentServer(System.getProperty("stub.data", "stubs/server/data.json"));
			} catch (IOException e) {
				throw new IllegalStateException("content server data", e);
			}
			final IOException[] failure = new IOException[1];
			// created from a daemon thread so that the server's own threads are daemons too
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
						server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
							@Override
							public Thread newThread(Runnable r) {
								Thread t = new Thread(r, "content-server");
								t.setDaemon(true);
								return t;
							}
						}));
						server.createContext("/", handler);
						server.start();
					} catch (IOException e) {
						failure[0] = e;
					}
				}
			});
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			if (failure[0] != null && !(failure[0] instanceof BindException)) {
				throw new IllegalStateException("content server", failure[0]);
			}
			System.setProperty(RUNNING, "true");
		}
	}

	private ContentServer(String path) throws IOException {
		Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8");
		try {
			data = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
		for (JsonElement e : arr("newspaper_pages")) {
			counts.put(str(e, "page_id"), e.getAsJsonObject().get("support_count").getAsInt());
		}
		for (String kind : new String[] {"newspaper_articles", "magazine_articles", "news"}) {
			for (JsonElement e : arr(kind)) {
				counts.put(articleId(e.getAsJsonObject()), e.getAsJsonObject().get("art_support_count").getAsInt());
			}
		}
		BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[60 * 80];
		Arrays.fill(pixels, 0xC8503C);
		image.setRGB(0, 0, 60, 80, pixels, 0, 60);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		png = out.toByteArray();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		boolean get = "GET".equals(ex.getRequestMethod());
		int code = 200;
		String type;
		byte[] body;
		if ("POST".equals(ex.getRequestMethod()) && "/open_api/rest2.php".equals(path)) {
			Map<String, String> form = form(new String(readAll(ex.getRequestBody()), "UTF-8"));
			JsonObject param;
			try {
				param = JsonParser.parseString(form.containsKey("param") ? form.get("param") : "{}").getAsJsonObject();
			} catch (RuntimeException e) {
				param = new JsonObject();
			}
			String act = form.containsKey("act") ? form.get("act") : "";
			// A test may hold an act's reply (stub.hold.<act>) or give it ("<HTTP code> <body>" in stub.reply.<act>).
			while (System.getProperty("stub.hold." + act) != null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			String given = System.getProperty("stub.reply." + act);
			JsonObject reply = null;
			if (given == null) {
				synchronized (this) {
					reply = answer(act, param);
				}
			} else {
				code = Integer.parseInt(given.substring(0, given.indexOf(' ')));
			}
			type = "application/json; charset=utf-8";
			body = (given == null ? reply.toString() : given.substring(given.indexOf(' ') + 1)).getBytes("UTF-8");
		} else if (get && path.matches("/audio/\\d+\\.mp3")
				&& find("listen_chapters", "chapter_id", path.substring(7, path.length() - 4)) != null) {
			type = "audio/mpeg";
			body = AUDIO;
		} else if (get && path.matches("/img/[^/]+\\.png")) {
			type = "image/png";
			body = png;
		} else {
			code = 404;
			type = "text/plain; charset=utf-8";
			body = "not found".getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private JsonObject answer(String act, JsonObject p) {
		JsonObject r = status(100, "成功");
		String user = str(p, "user_id");
		String id = str(p, "article_id");
		switch (act) {
		case "module.app.config.get":
			for (String key : new String[] {"app_base_info", "app_config_info", "app_self_resource_config_info"}) {
				r.add(key, data.getAsJsonObject("app").get(key));
			}
			break;
		case "module.app.centre.show":
			r.add("app_centre_info", data.getAsJsonObject("app").get("app_centre_info"));
			break;
		case "module.app.version.get": {
			// read whole by the app: the version fields are top-level
			JsonObject v = data.getAsJsonObject("version").deepCopy();
			v.add("result", r);
			return v;
		}
		case "member.user.login": {
			for (JsonElement e : arr("users")) {
				if (str(e, "userName").equals(str(p, "user_name")) && str(e, "password").equals(str(p, "password"))) {
					r.add("user_info", copy(e, "password"));
					return wrap(r);
				}
			}
			return fail(101, "用户名或密码错误");
		}
		case "member.user.activation.cdkey":
			return fail(103, "激活码无效，请核对后重试");
		case "member.user.activation.identification":
			return fail(103, "身份信息认证未通过");
		case "newspaper.all.page.img": {
			String itemId = str(p, "item_id");
			if (itemId.isEmpty()) {
				itemId = str(arr("newspaper_issues").get(arr("newspaper_issues").size() - 1), "item_id");
			}
			JsonObject issue = find("newspaper_issues", "item_id", itemId);
			if (issue == null) {
				return fail(404, "没有这一期报纸");
			}
			JsonArray pages = new JsonArray();
			for (JsonElement e : filter("newspaper_pages", "item_id", itemId)) {
				JsonObject page = copy(e);
				for (String key : new String[] {"item_name", "volume", "pub_date"}) {
					page.add(key, issue.get(key));
				}
				page.addProperty("support_count", String.valueOf(counts.get(str(page, "page_id"))));
				page.addProperty("support", supported.contains(user + "/" + str(page, "page_id")));
				pages.add(page);
			}
			r.add("page_list_info", pages);
			break;
		}
		case "newspaper.layout.article.list": {
			JsonArray list = new JsonArray();
			for (JsonElement e : filter("newspaper_articles", "pdf_page_id", str(p, "page_id"))) {
				if (str(e, "item_id").equals(str(p, "item_id"))) {
					list.add(newspaperArticle(e.getAsJsonObject()));
				}
			}
			r.add("newspaper_article_list", list);
			break;
		}
		case "newspaper.latest.all.article": {
			JsonArray list = new JsonArray();
			if (p.has("page_num")) {
				// newest issue first, each issue in page order
				for (JsonElement issue : reversed(arr("newspaper_issues"))) {
					for (JsonElement e : filter("newspaper_articles", "item_id", str(issue, "item_id"))) {
						list.add(newspaperArticle(e.getAsJsonObject()));
					}
				}
				page(list, p, "page_num", "magazine_article_list", r);
			} else {
				if (find("newspaper_issues", "item_id", str(p, "item_id")) == null) {
					return fail(404, "没有这一期报纸");
				}
				for (JsonElement e : filter("newspaper_articles", "item_id", str(p, "item_id"))) {
					list.add(newspaperArticle(e.getAsJsonObject()));
				}
				r.add("magazine_article_list", list);
			}
			break;
		}
		case "newspaper.support": {
			String article = str(p, "magazine_article_id");
			String pageId = str(p, "page_id");
			String target = "1".equals(str(p, "is_article")) ? article : pageId;
			if (!counts.containsKey(target)) {
				return fail(404, "点赞的内容不存在");
			}
			support(user, target);
			JsonObject s = new JsonObject();
			s.addProperty("page_id", pageId);
			s.addProperty("pdf_support_count", String.valueOf(count(pageId)));
			s.addProperty("art_support_count", String.valueOf(count(article)));
			r.add("support_resource_info", s);
			break;
		}
		case "newspaper.article.support": {
			if (article(id) == null) {
				return fail(404, "文章不存在");
			}
			JsonObject s = new JsonObject();
			s.addProperty("support_status", support(user, id) ? "1" : "0");
			s.addProperty("art_support_count", String.valueOf(count(id)));
			r.add("support_info", s);
			break;
		}
		case "newspaper.article.info.get":
		case "newspaper.news.article.info":
		case "magazine.item.article.info.get": {
			String kind = act.startsWith("magazine") ? "magazine_articles"
					: act.equals("newspaper.news.article.info") ? "news" : "newspaper_articles";
			JsonObject a = find(kind, "news".equals(kind) ? "article_id" : "magazine_article_id", id);
			if (a == null) {
				return fail(404, "文章不存在");
			}
			JsonObject info = new JsonObject();
			info.addProperty("magazine_article_id", id);
			info.add("title", a.get("title"));
			info.add("author", a.get("author"));
			info.add("content", a.get("content"));
			info.addProperty("art_support_count", count(id));
			if ("news".equals(kind)) {
				info.add("pub_date", a.get("pub_date"));
				if (a.has("survey_url")) {
					info.add("survey_url", a.get("survey_url"));
				}
				r.add("newspaper_news_article_info", info);
			} else if ("magazine_articles".equals(kind)) {
				info.addProperty("pub_date", str(find("magazine_items", "item_id", str(a, "item_id")), "volume"));
				r.add("magazine_article_info", info);
			} else {
				info.addProperty("pub_date", issueOf(a));
				r.add("newspaper_article_info", info);
			}
			break;
		}
		case "newspaper.news.article.list": {
			JsonArray list = new JsonArray();
			for (JsonElement n : arr("news")) {
				if (str(p, "class_id").isEmpty() || str(n, "class_id").equals(str(p, "class_id"))) {
					JsonObject item = copy(n, "content");
					item.addProperty("art_support_count", count(str(n, "article_id")));
					list.add(item);
				}
			}
			page(list, p, "page", "newspaper_news_title", r);
			break;
		}
		case "member.user.favorites.check":
		case "newspaper.news.article.collect.check": {
			Map<String, String> fav = favourites.get(user);
			String on = fav != null && fav.containsKey(id) ? "1" : "0";
			JsonObject s = new JsonObject();
			if (act.startsWith("member")) {
				s.addProperty("favorites_status", on);
				r.add("article_favorites_info", s);
			} else {
				s.addProperty("collect_status", on);
				r.add("user_collect_info", s);
			}
			break;
		}
		case "member.user.favorites.add":
		case "newspaper.news.article.collect.add": {
			if (find("users", "user_id", user) == null) {
				return fail(104, "请先登录");
			}
			if (article(id) == null) {
				return fail(404, "文章不存在");
			}
			if (!favourites.containsKey(user)) {
				favourites.put(user, new LinkedHashMap<String, String>());
			}
			if (!favourites.get(user).containsKey(id)) {
				favourites.get(user).put(id, now());
			}
			break;
		}
		case "member.user.favorites.cancle":
		case "newspaper.news.article.collect.cancle":
			if (favourites.containsKey(user)) {
				favourites.get(user).remove(id);
			}
			break;
		case "member.user.favorites.list": {
			Map<String, String> fav = favourites.get(user);
			if (fav == null || fav.isEmpty()) {
				return fail(105, "暂无收藏");
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, String> f : fav.entrySet()) {
				JsonObject a = article(f.getKey());
				JsonObject c = new JsonObject();
				c.addProperty("article_id", f.getKey());
				c.addProperty("category_id", category(a));
				c.add("title", a.get("title"));
				c.addProperty("item_name", itemName(a));
				c.addProperty("add_time", f.getValue());
				list.add(c);
			}
			page(reversed(list), p, "page", "favorites_list", r);
			break;
		}
		case "member.user.subscribe.add":
			if (find("users", "user_id", user) == null) {
				return fail(104, "请先登录");
			}
			if (find("magazines", "magazine_id", str(p, "resource_id")) == null) {
				return fail(404, "期刊不存在");
			}
			if (!follows.containsKey(user)) {
				follows.put(user, new LinkedHashSet<String>());
			}
			follows.get(user).add(str(p, "resource_id"));
			break;
		case "member.user.subscribe.cancle":
			if (follows.containsKey(user)) {
				follows.get(user).remove(str(p, "resource_id"));
			}
			break;
		case "member.user.check.subscribe": {
			JsonObject s = new JsonObject();
			s.addProperty("resource_subscribe_status",
					follows.containsKey(user) && follows.get(user).contains(str(p, "resource_id")) ? "1" : "0");
			r.add("user_subscribe_resource_status", s);
			break;
		}
		case "member.user.subscribe.list": {
			if (!follows.containsKey(user) || follows.get(user).isEmpty()) {
				return fail(105, "暂无关注");
			}
			JsonArray list = new JsonArray();
			for (String magazineId : follows.get(user)) {
				JsonObject latest = issues(magazineId).get(0).getAsJsonObject();
				JsonObject m = new JsonObject();
				m.addProperty("resource_id", magazineId);
				m.addProperty("resource_name", str(find("magazines", "magazine_id", magazineId), "name"));
				m.add("item_id", latest.get("item_id"));
				m.add("cover_image", latest.get("cover_image"));
				m.add("volume", latest.get("volume"));
				list.add(m);
			}
			page(reversed(list), p, "page", "subscribe_list", r);
			break;
		}
		case "magazine.push.list.get": {
			JsonObject column = find("columns", "column_id", str(p, "column_id"));
			if (column == null) {
				return fail(404, "栏目不存在");
			}
			JsonArray details = new JsonArray();
			for (JsonElement magazineId : column.getAsJsonArray("magazines")) {
				JsonObject latest = issues(magazineId.getAsString()).get(0).getAsJsonObject();
				JsonObject d = new JsonObject();
				d.addProperty("item_id", magazineId.getAsString());
				d.add("item_name", latest.get("item_name"));
				d.addProperty("lastest_id", str(latest, "item_id"));
				d.add("lastest_image", latest.get("cover_image"));
				d.addProperty("category_id", str(latest, "class_id"));
				details.add(d);
			}
			JsonObject info = new JsonObject();
			info.add("column_name", column.get("column_name"));
			info.add("columndetail", details);
			r.add("column_info", info);
			break;
		}
		case "magazine.item.info.get": {
			JsonObject item = find("magazine_items", "item_id", str(p, "item_id"));
			if (item == null) {
				return fail(404, "没有这一期期刊");
			}
			r.add("magazine_item_info", item);
			break;
		}
		case "magazine.item.article.list": {
			JsonObject item = find("magazine_items", "item_id", str(p, "item_id"));
			if (item == null) {
				return fail(404, "没有这一期期刊");
			}
			String total = String.valueOf(issues(str(item, "magazine_id")).size());
			JsonArray list = new JsonArray();
			for (JsonElement e : filter("magazine_articles", "item_id", str(item, "item_id"))) {
				JsonObject a = copy(e, "content");
				a.addProperty("total_num", total);
				a.addProperty("art_support_count", count(articleId(a)));
				list.add(a);
			}
			r.add("magazine_article_list", list);
			break;
		}
		case "magazine.item.history.list":
			if (find("magazines", "magazine_id", str(p, "magazine_id")) == null) {
				return fail(404, "期刊不存在");
			}
			page(issues(str(p, "magazine_id")), p, "page", "magazine_item_list", r);
			break;
		case "listen.hot.list":
			page(arr("listen_items"), p, "page", "listen_list", r);
			break;
		case "listen.chapter.list": {
			if (find("listen_items", "item_id", str(p, "item_id")) == null) {
				return fail(404, "没有这本听书");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : filter("listen_chapters", "item_id", str(p, "item_id"))) {
				JsonObject c = copy(e);
				c.addProperty("url", AUDIO_URL + str(c, "chapter_id") + ".mp3");
				list.add(c);
			}
			r.add("chapter_list", list);
			break;
		}
		case "module.app.comment.add":
		case "newspaper.localnews.comment.add": {
			JsonObject u = find("users", "user_id", user);
			if (u == null) {
				return fail(104, "请先登录");
			}
			if (article(id) == null) {
				return fail(404, "文章不存在");
			}
			if (str(p, "content").trim().isEmpty()) {
				return fail(106, "评论内容不能为空");
			}
			if (!comments.containsKey(id)) {
				comments.put(id, new JsonArray());
			}
			JsonObject c = new JsonObject();
			c.add("user_name", u.get("userName"));
			c.addProperty("content", str(p, "content"));
			c.addProperty("add_time", now());
			comments.get(id).add(c);
			break;
		}
		case "module.app.comment.list":
		case "newspaper.localnews.comment.list": {
			if (!comments.containsKey(id)) {
				return fail(204, "暂无评论");
			}
			page(reversed(comments.get(id)), p, "page", "comment_list", r);
			break;
		}
		default:
			return fail(404, "未知的接口: " + act);
		}
		return wrap(r);
	}

	/** A NewspaperNewestListInfo: the article joined with its issue and page, with the current counts. */
	private JsonObject newspaperArticle(JsonObject a) {
		JsonObject item = copy(a, "content");
		JsonObject issue = find("newspaper_issues", "item_id", str(a, "item_id"));
		JsonObject page = find("newspaper_pages", "page_id", str(a, "pdf_page_id"));
		item.add("item_name", issue.get("item_name"));
		item.add("item_volume", issue.get("volume"));
		item.add("pub_date", issue.get("pub_date"));
		item.add("page_name", page.get("page_name"));
		item.add("pdf_page_num", page.get("page_number"));
		item.addProperty("pdf_support_count", count(str(page, "page_id")));
		item.addProperty("art_support_count", count(articleId(a)));
		item.addProperty("comment_count", comments.containsKey(articleId(a)) ? comments.get(articleId(a)).size() : 0);
		return item;
	}

	/** Counts a support; a user's second support of the same thing is not counted. */
	private boolean support(String user, String target) {
		if (!user.isEmpty() && !supported.add(user + "/" + target)) {
			return false;
		}
		counts.put(target, counts.get(target) + 1);
		return true;
	}

	private int count(String target) {
		return counts.containsKey(target) ? counts.get(target) : 0;
	}

	private JsonObject article(String id) {
		JsonObject a = find("newspaper_articles", "magazine_article_id", id);
		if (a == null) {
			a = find("magazine_articles", "magazine_article_id", id);
		}
		return a != null ? a : find("news", "article_id", id);
	}

	private static String articleId(JsonObject a) {
		return str(a, a.has("article_id") ? "article_id" : "magazine_article_id");
	}

	/** 6 newspaper, 2 magazine, the news item's own category (> 10) */
	private int category(JsonObject a) {
		if (a.has("category_id")) {
			return a.get("category_id").getAsInt();
		}
		return find("newspaper_issues", "item_id", str(a, "item_id")) != null ? 6 : 2;
	}

	private String itemName(JsonObject a) {
		if (a.has("category_id")) {
			return "行业动态";
		}
		JsonObject issue = find("newspaper_issues", "item_id", str(a, "item_id"));
		return str(issue != null ? issue : find("magazine_items", "item_id", str(a, "item_id")), "item_name");
	}

	/** pub_date of a newspaper article's issue */
	private String issueOf(JsonObject a) {
		return str(find("newspaper_issues", "item_id", str(a, "item_id")), "pub_date");
	}

	/** a magazine's issues, newest first */
	private JsonArray issues(String magazineId) {
		return reversed(filter("magazine_items", "magazine_id", magazineId));
	}

	/** Puts one page of list under key, and page_info; page and page_size (default 10) come from p. */
	private static void page(JsonArray list, JsonObject p, String pageKey, String key, JsonObject r) {
		int size = number(str(p, "page_size"), 10);
		int page = number(str(p, pageKey), 1);
		int total = (list.size() + size - 1) / size;
		JsonArray out = new JsonArray();
		for (int i = Math.max(0, (page - 1) * size); page >= 1 && i < Math.min(list.size(), page * size); i++) {
			out.add(list.get(i));
		}
		JsonObject info = new JsonObject();
		// a page outside 1..total holds nothing: it reports the last page as current
		info.addProperty("current_page_num", page >= 1 && page <= total ? page : total);
		info.addProperty("total_page_num", total);
		r.add(key, out);
		r.add("page_info", info);
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private JsonArray arr(String name) {
		return data.getAsJsonArray(name);
	}

	private JsonObject find(String name, String key, String value) {
		for (JsonElement e : arr(name)) {
			if (str(e, key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonArray filter(String name, String key, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : arr(name)) {
			if (str(e, key).equals(value)) {
				out.add(e);
			}
		}
		return out;
	}

	private static JsonArray reversed(JsonArray array) {
		JsonArray out = new JsonArray();
		for (int i = array.size() - 1; i >= 0; i--) {
			out.add(array.get(i));
		}
		return out;
	}

	private static JsonObject copy(JsonElement e, String... drop) {
		JsonObject o = e.getAsJsonObject().deepCopy();
		for (String key : drop) {
			o.remove(key);
		}
		return o;
	}

	/** the value as text, "" when absent or null */
	private static String str(JsonElement e, String key) {
		JsonElement v = e.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	private static JsonObject status(int code, String message) {
		JsonObject s = new JsonObject();
		s.addProperty("status_code", code);
		s.addProperty("status_message", message);
		JsonObject r = new JsonObject();
		r.add("status_info", s);
		return r;
	}

	private static JsonObject fail(int code, String message) {
		return wrap(status(code, message));
	}

	private static JsonObject wrap(JsonObject result) {
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		return reply;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
