/* Stand-in for the app's API server (and the Google geocode host), which can't be had: answers ../shared/api.md from memory. */
package stubserver;

import static stubserver.Wire.json;
import static stubserver.Wire.keyed;
import static stubserver.Wire.obj;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cstdr.weibosdk.demo.share.SinaAccount;

import stubserver.Store.Cmt;
import stubserver.Store.Good;
import stubserver.Store.Order;
import stubserver.Store.Place;
import stubserver.Store.Post;
import stubserver.Store.User;

/**
 * The app's server on a free loopback port, seeded from stubs/server/data/seed.txt (users tom/123456,
 * lily/654321, jack/abcdef). Paths: POST /api?from=app (every type), POST /licence (always "0"),
 * GET /shopping, images under /img/, /home/, /avatar/, /upload/, and the geocode request through the proxy.
 * Pages hold 10 rows; an empty page answers flag "0". For tests:
 * <ul>
 * <li>{@link #start()}, {@link #stop()}, {@link #root()}</li>
 * <li>{@link #store()}: all state (users, goods with reviews, posts with comments, orders, adverts, uploads)</li>
 * <li>{@link #user(String)}: fields pwd, nickname, points, level, headImg, ...</li>
 * <li>{@link #reviews(String)}: an item's reviews, newest first; {@link #posts(int)}: posts of an idtype, newest first</li>
 * <li>{@link #requests()}: every API, licence and geocode request's parameters, with "_path"; {@link #last(String)}</li>
 * <li>{@link #licenceCount()}; {@link #file(String)}: an upload by served path, "avatar/1_1.jpg", "upload/1/x.jpg"</li>
 * <li>{@link #setAdvert(int, String)}: a new banner image (its time changes)</li>
 * </ul>
 */
public class StubServer implements HttpHandler {

	private static final int PAGE = 10;

	private HttpServer server;
	private ExecutorService pool;
	private String root;
	private Store st;
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	private final Map<String, byte[]> drawn = new HashMap<String, byte[]>();
	private int licences, uploads;

	/** A fresh seeded server; sets fnuo.server and the http proxy properties to it. */
	public static StubServer start() {
		try {
			StubServer s = new StubServer();
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			int port = s.server.getAddress().getPort();
			s.root = "http://127.0.0.1:" + port + "/";
			s.st = new Store(new File(System.getProperty("stub.seed", "stubs/server/data/seed.txt")), s.root);
			s.server.createContext("/", s);
			s.pool = Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}
			});
			s.server.setExecutor(s.pool);
			s.server.start();
			System.setProperty("fnuo.server", s.root);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
		if (String.valueOf(server.getAddress().getPort()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	public String root() {
		return root;
	}

	public synchronized Store store() {
		return st;
	}

	public synchronized User user(String username) {
		return st.users.get(username);
	}

	public synchronized List<Cmt> reviews(String numIid) {
		return new ArrayList<Cmt>(st.goods.get(numIid).reviews);
	}

	public synchronized List<Post> posts(int idtype) {
		List<Post> l = new ArrayList<Post>();
		for (Post p : st.posts)
			if (p.idtype == idtype)
				l.add(p);
		return l;
	}

	public synchronized List<Map<String, String>> requests() {
		return new ArrayList<Map<String, String>>(requests);
	}

	/** The parameters of the last request of that type, or null. */
	public synchronized Map<String, String> last(String type) {
		for (int i = requests.size() - 1; i >= 0; i--)
			if (type.equals(requests.get(i).get("type")))
				return requests.get(i);
		return null;
	}

	public synchronized int licenceCount() {
		return licences;
	}

	public synchronized byte[] file(String path) {
		return st.files.get(path);
	}

	/** Puts a new image path in banner slot 1..3, shown, with a new time. */
	public synchronized void setAdvert(int slot, String img) {
		Store.Advert a = st.adverts[slot - 1];
		a.img = img;
		a.type = "1";
		a.time = String.valueOf(Math.max(System.currentTimeMillis() / 1000, a.time.length() == 0 ? 0 : Long.parseLong(a.time) + 1));
	}

	// --- HTTP ---

	public void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "/" : uri.getPath();
			byte[] body = Wire.readAll(ex.getRequestBody());
			Map<String, List<String>> p = new LinkedHashMap<String, List<String>>();
			Wire.form(uri.getRawQuery(), p);
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] part = null;
			if (ctype != null && ctype.startsWith("multipart/"))
				part = Wire.part(body, ctype);
			else if (ex.getRequestMethod().equals("POST"))
				Wire.form(new String(body, "UTF-8"), p);
			String reply;
			synchronized (this) {
				boolean geo = path.startsWith("/maps/api/geocode");
				if (geo || path.equals("/api") || path.equals("/licence"))
					record(path, p);
				if (geo) {
					reply = geocode(first(p, "latlng"));
				} else if (path.equals("/api")) {
					reply = api(new Params(p), part);
				} else if (path.equals("/licence")) {
					licences++;
					reply = "0";
				} else if (path.equals("/shopping")) {
					send(ex, 200, "text/html; charset=utf-8", shopping(new Params(p)).getBytes("UTF-8"));
					return;
				} else {
					byte[] img = image(path);
					if (img == null)
						send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
					else
						send(ex, 200, "image/jpeg", img);
					return;
				}
			}
			String type = reply.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
			send(ex, 200, type, reply.getBytes("UTF-8"));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private void record(String path, Map<String, List<String>> p) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("_path", path);
		for (String k : p.keySet())
			r.put(k, first(p, k));
		requests.add(Collections.unmodifiableMap(r));
	}

	private static String first(Map<String, List<String>> p, String k) {
		List<String> v = p.get(k);
		return v == null ? null : v.get(0);
	}

	/** Request parameters: get() is null when absent, s() is "" then. */
	static class Params {
		final Map<String, List<String>> m;

		Params(Map<String, List<String>> m) {
			this.m = m;
		}

		String get(String k) {
			return first(m, k);
		}

		String s(String k) {
			String v = first(m, k);
			return v == null ? "" : v;
		}
	}

	// --- API ---

	private String api(Params p, byte[] part) {
		String type = p.s("type");
		if (type.equals("104") || type.equals("105"))
			return upload(p, part);
		if (type.equals("update")) {
			boolean newer = compare(p.s("version"), st.version) < 0;
			return newer ? json(obj("flag", "1", "url", st.versionUrl, "version", st.version, "content", st.versionText))
					: json(obj("flag", "0"));
		} else if (type.equals("toptype")) {
			return json(obj("flag", "1", "pid", st.pid, "sinakey", st.sinakey));
		} else if (type.equals("advert")) {
			Map<String, Object> m = obj("flag", "1");
			for (int i = 0; i < 3; i++) {
				Store.Advert a = st.adverts[i];
				m.put("advertisement_img_0" + (i + 1), a.img);
				m.put("advertisement_time_0" + (i + 1), a.time);
				m.put("advertisement_txt_0" + (i + 1), a.txt);
				m.put("advertisement_type_0" + (i + 1), a.type);
			}
			return json(m);
		} else if (type.equals("user")) {
			return userJson(login(p.s("username"), p.s("pwd")));
		} else if (type.equals("userimg")) {
			return userJson(st.users.get(p.s("username")));
		} else if (type.equals("register")) {
			String name = p.s("username");
			if (st.users.containsKey(name))
				return flag("0");
			st.addUser(name, p.s("pwd"), p.s("nickname"));
			return flag("1");
		} else if (type.equals("updateuser")) {
			User u = named(p.s("username"), p.s("pwd"));
			if (u != null) {
				u.nickname = p.get("nickname") != null ? p.get("nickname") : u.nickname;
				u.sign = p.get("sign") != null ? p.get("sign") : u.sign;
				u.email = p.get("email") != null ? p.get("email") : u.email;
				u.phone = p.get("phone") != null ? p.get("phone") : u.phone;
				u.qq = p.get("qq") != null ? p.get("qq") : u.qq;
				u.name = p.get("name") != null ? p.get("name") : u.name;
			}
			return userJson(u);
		} else if (type.equals("uppwd")) {
			String newpwd = p.s("newpwd");
			User u = login(p.s("username"), p.s("oldpwd"));
			if (u == null || newpwd.length() == 0)
				return flag("0");
			u.pwd = newpwd;
			return flag("1");
		} else if (type.equals("sinaLogin")) {
			String uid = p.s("uid"), token = p.s("accesstoken");
			if (uid.length() == 0 || uid.equals("null") || token.length() == 0)
				return userJson(null);
			User u = st.users.get("sina" + uid);
			if (u == null)
				u = st.addUser("sina" + uid, token, p.s("nick").length() > 0 ? p.s("nick") : "sina" + uid);
			u.pwd = token;
			return userJson(u);
		} else if (type.equals("selectorder")) {
			return orders(login(p.s("username"), p.s("pwd")));
		} else if (type.equals("sinajifen")) {
			User u = named(p.s("username"), p.s("pwd"));
			if (u == null)
				return "";	// the app says the account is not linked
			u.points += 5;
			return json(obj("flag", "1", "integral", String.valueOf(u.points)));
		} else if (type.equals("dianping") || type.equals("dianpingsearch")) {
			return goods(p.s("keyword").trim(), p.s("pageno"));
		} else if (type.equals("dpxq")) {
			Good g = st.goods.get(p.s("num_iid"));
			List<Cmt> l = g == null ? new ArrayList<Cmt>() : g.reviews;
			Map<String, Object> m = obj("flag", g == null ? "0" : "1");
			for (int i = 0; i < 3; i++) {
				Cmt c = i < l.size() ? l.get(i) : null;
				String img = c == null ? "" : avatar(c.user);
				m.put("user_img_" + (i + 1), img.length() == 0 ? "null" : img);
				m.put("user_name_" + (i + 1), c == null ? "" : c.user.nickname);
				m.put("ping_" + (i + 1), c == null ? "null" : c.text);
			}
			return json(m);
		} else if (type.equals("dplist") || type.equals("17")) {
			Good g = st.goods.get(p.s("id"));
			return comments(g == null ? null : g.reviews, p.s("pageno"));
		} else if (type.equals("dpcontext")) {
			Good g = st.goods.get(p.s("id"));
			return g == null ? flag("0") : comment(g.reviews, p);
		} else if (type.equals("jiepai") || type.equals("hotping") || type.equals("topping")) {
			return posts(type, p);
		} else if (type.equals("jpdplist")) {
			Post post = st.post(toInt(p.s("pingid"), -1));
			return comments(post == null ? null : post.cmts, p.s("pageno"));
		} else if (type.equals("jpcontext")) {
			Post post = st.post(toInt(p.s("id"), -1));
			return post == null ? flag("0") : comment(post.cmts, p);
		} else if (type.equals("songhua")) {
			User u = named(p.s("username"), p.s("pwd"));
			Post post = st.post(toInt(p.s("pingid"), -1));
			String vote = p.s("typeping");
			if (u == null || post == null || u.points <= 0 || !(vote.equals("1") || vote.equals("0")))
				return flag("0");
			u.points--;
			if (vote.equals("1"))
				post.hua++;
			else
				post.dan++;
			return flag("1");
		} else if (type.equals("jiepaifb") || type.equals("saidanfb")) {
			return publish(type.equals("saidanfb"), p);
		}
		return flag("0");
	}

	private static String flag(String f) {
		return json(obj("flag", f));
	}

	private static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** Compares dotted versions by their numbers; a missing or odd part counts 0. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = toInt(i < x.length ? x[i].replaceAll("\\D.*", "") : "", 0)
					- toInt(i < y.length ? y[i].replaceAll("\\D.*", "") : "", 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	private User login(String username, String pwd) {
		User u = named(username, pwd);
		return u != null && pwd.length() > 0 && u.pwd.equals(pwd) ? u : null;
	}

	/**
	 * A request's user by name. The Weibo stand-in's account as "sina" + its uid, which the login dialog stores
	 * without telling the server, is created as sinaLogin does when the request has no password or its token.
	 */
	private User named(String username, String pwd) {
		if (!st.users.containsKey(username) && username.equals("sina" + SinaAccount.UID)
				&& (pwd.length() == 0 || pwd.equals(SinaAccount.ACCESS_TOKEN)))
			st.addUser(username, SinaAccount.ACCESS_TOKEN, username);
		return st.users.get(username);
	}

	private String avatar(User u) {
		return u == null || u.headImg.length() == 0 ? "" : root + "avatar/" + u.headImg;
	}

	/** R-USER: every key, flag "0" and empty values for no user. */
	private String userJson(User u) {
		boolean ok = u != null;
		return json(obj("flag", ok ? "1" : "0", "address", ok ? u.address : "", "code", ok ? u.code : "",
				"email", ok ? u.email : "", "head_img", avatar(u), "level", ok ? String.valueOf(u.level) : "",
				"name", ok ? u.name : "", "nickname", ok ? u.nickname : "", "phone", ok ? u.phone : "",
				"qq", ok ? u.qq : "", "sign", ok ? u.sign : "", "integral", ok ? String.valueOf(u.points) : ""));
	}

	private static <T> List<T> page(List<T> all, String pageno) {
		int from = (Math.max(toInt(pageno, 1), 1) - 1) * PAGE;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE));
	}

	/** A list envelope; an empty page is flag "0" (page 1: placeholder, later: 没有更多了). */
	private static String list(String key, List<Object> rows) {
		return json(obj("flag", rows.isEmpty() ? "0" : "1", "num", rows.size(), key, keyed(rows)));
	}

	private String goods(String keyword, String pageno) {
		List<Good> hits = new ArrayList<Good>();
		for (Good g : st.goods.values())
			if (matches(g, keyword))
				hits.add(g);
		List<Object> rows = new ArrayList<Object>();
		for (Good g : page(hits, pageno))
			rows.add(obj("cid", g.cid, "comment", g.comment, "ping_num", String.valueOf(g.reviews.size()),
					"intro", g.intro, "like_num", String.valueOf(g.likeNum), "num_iid", g.numIid,
					"pic_url", root + "img/" + g.numIid + ".jpg", "promotion_price", g.price, "title", g.title,
					"shop_type", g.shopType));
		return list("goods", rows);
	}

	private static boolean matches(Good g, String word) {
		word = word.trim().toLowerCase();
		return word.length() == 0 || g.title.toLowerCase().contains(word) || g.keywords.toLowerCase().contains(word);
	}

	/** R-CMT1/R-CMT2 (R-CMT1 ignores uid). */
	private String comments(List<Cmt> all, String pageno) {
		List<Object> rows = new ArrayList<Object>();
		for (Cmt c : page(all == null ? new ArrayList<Cmt>() : all, pageno))
			rows.add(obj("head_img", avatar(c.user), "nickname", c.user.nickname, "time", String.valueOf(c.time),
					"comment", c.text, "uid", String.valueOf(c.user.id)));
		return list("com", rows);
	}

	private String comment(List<Cmt> to, Params p) {
		User u = named(p.s("username"), p.s("pwd"));
		if (u == null || p.s("context").trim().length() == 0)
			return flag("0");
		Cmt c = new Cmt();
		c.user = u;
		c.text = p.s("context");
		c.time = System.currentTimeMillis() / 1000;
		to.add(0, c);
		return flag("1");
	}

	/** jiepai newest first, hotping by votes and comments, topping by flowers. */
	private String posts(final String type, Params p) {
		String tag = p.s("tag");
		int idtype = toInt(p.s("idtype"), -1);
		List<Post> hits = new ArrayList<Post>();
		for (Post post : st.posts)
			if ((idtype < 0 || post.idtype == idtype) && (tag.length() == 0 || tag.equals("null") || tag.equals(post.tag)))
				hits.add(post);
		if (!type.equals("jiepai"))
			Collections.sort(hits, new Comparator<Post>() {
				public int compare(Post a, Post b) {
					return score(b) - score(a);
				}

				int score(Post x) {
					return type.equals("topping") ? x.hua : x.hua + x.dan + x.cmts.size();
				}
			});
		List<Object> rows = new ArrayList<Object>();
		for (Post x : page(hits, p.s("pageno"))) {
			List<String> faces = new ArrayList<String>();
			for (Cmt c : x.cmts)
				if (faces.size() < 3 && avatar(c.user).length() > 0 && !faces.contains(avatar(c.user)))
					faces.add(avatar(c.user));
			while (faces.size() < 3)
				faces.add("");
			rows.add(obj("id", String.valueOf(x.id), "uid", String.valueOf(x.user.id), "title", x.title,
					"price", x.price, "address", x.address, "comment", x.comment, "tag", x.tag, "pic", x.pic,
					"hua", x.hua, "dan", x.dan, "time", String.valueOf(x.time), "type", String.valueOf(x.idtype),
					"username", x.user.nickname, "userimg", avatar(x.user), "pingnum", String.valueOf(x.cmts.size()),
					"user1", faces.get(0), "user2", faces.get(1), "user3", faces.get(2)));
		}
		return list("goods", rows);
	}

	/** jiepaifb names the user; saidanfb names the order (else the order's uid). */
	private String publish(boolean order, Params p) {
		User u = null;
		if (order) {
			for (Order o : st.orders)
				if (o.id.equals(p.s("orderid")))
					u = o.user;
			if (u == null)
				u = st.userById(p.s("uid"));
		} else {
			u = named(p.s("username"), p.s("pwd"));
		}
		if (u == null)
			return flag("0");
		Post x = st.addPost(u, order ? 1 : 0);
		x.title = p.s("title");
		x.price = p.s("price");
		x.comment = p.s("comment");
		x.tag = p.s("tag");
		x.address = p.s("city");
		x.pic = p.s("pic");
		return flag("1");
	}

	private String orders(User u) {
		List<Object> rows = new ArrayList<Object>();
		for (Order o : st.orders) {
			if (u == null || o.user != u)
				continue;
			double price = Double.parseDouble(o.price);
			if (u.shoptype == 0)
				rows.add(obj("order_id", o.id, "item_num", o.num, "pay_price", price, "pay_time", o.time,
						"shop_title", o.shop, "item_title", o.title, "order_type", o.text,
						"uid", String.valueOf(u.id), "num_iid", o.numIid));
			else if (u.shoptype == 1)
				rows.add(obj("dealId", o.id, "commNum", o.num, "careAmount", price, "chargeTime", o.time,
						"shopName", o.shop, "commName", o.title, "bargainState", o.text, "status", o.code));
			else
				rows.add(obj("id", o.id, "number", o.num, "price", price, "time", o.time, "mall", o.shop,
						"item_title", o.title, "status", o.code));
		}
		return json(obj("flag", u == null ? "0" : "1", "ordernum", rows.size(), "shoptype", u == null ? 0 : u.shoptype,
				"orderlist", rows));
	}

	/** Multipart uploads: 104 the user's avatar, 105 a post picture under upload/<uid>/<picname>. */
	private String upload(Params p, byte[] part) {
		User u = named(p.s("userName"), p.s("pwd"));
		if (u == null || part == null || part.length == 0)
			return "false";
		if (p.s("type").equals("104")) {
			u.headImg = u.id + "_" + (++uploads) + ".jpg";
			st.files.put("avatar/" + u.headImg, part);
		} else {
			String pic = p.s("picname");
			if (pic.length() == 0 || pic.contains("/") || pic.contains(".."))
				return "false";
			st.files.put("upload/" + u.id + "/" + pic, part);
		}
		return "success";
	}

	// --- pages and pictures ---

	private String shopping(Params p) {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>商品</title></head><body><ul>\n");
		String one = p.s("num_iid"), word = p.s("keyword"), tag = p.s("tag");
		// SelectDialog's tags: 逛商城 = Tmall goods (B), 逛淘宝 = Taobao shops (C)
		String shop = tag.equals("逛商城") ? "B" : tag.equals("逛淘宝") ? "C" : null;
		for (Good g : st.goods.values()) {
			boolean inTag = shop != null ? g.shopType.equals(shop) : matches(g, tag);
			if (one.length() > 0 ? !g.numIid.equals(one) : !(matches(g, word) && inTag))
				continue;
			b.append("<li><img src=\"").append(root).append("img/").append(g.numIid).append(".jpg\"> ")
					.append(html(g.title)).append(" ￥").append(html(g.price)).append("</li>\n");
		}
		return b.append("</ul></body></html>\n").toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Uploaded bytes, or a drawn placeholder for a picture the data names; null = 404. */
	private byte[] image(String path) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		if (st.files.containsKey(name))
			return st.files.get(name);
		boolean known = false;
		if (name.startsWith("img/")) {
			name = name.replaceAll("_\\d+x\\d+\\.jpg$", "");
			known = st.goods.containsKey(name.substring(4).replaceAll("\\.jpg$", ""));
		} else if (name.startsWith("home/")) {
			for (Store.Advert a : st.adverts)
				known |= a.img.length() > 0 && name.equals("home/" + a.img);
		} else if (name.startsWith("avatar/")) {
			for (User u : st.users.values())
				known |= u.headImg.length() > 0 && name.equals("avatar/" + u.headImg);
		} else if (name.startsWith("upload/")) {
			for (Post x : st.posts)
				known |= name.equals("upload/" + x.user.id + "/" + x.pic);
		}
		if (!known)
			return null;
		if (!drawn.containsKey(name))
			drawn.put(name, Wire.placeholder(name));
		return drawn.get(name);
	}

	/** Google's reply for the nearest place: street, city, province, country, so results[n-3] is the city. */
	private String geocode(String latlng) {
		String[] ll = latlng == null ? new String[0] : latlng.split(",");
		Place best = null;
		try {
			double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim()), d = Double.MAX_VALUE;
			for (Place x : st.places) {
				double dd = (x.lat - lat) * (x.lat - lat) + (x.lng - lng) * (x.lng - lng);
				if (dd < d) {
					d = dd;
					best = x;
				}
			}
		} catch (RuntimeException e) {
			// no usable latlng
		}
		if (best == null)
			return json(obj("results", new ArrayList<Object>(), "status", "ZERO_RESULTS"));
		String[] names = { best.street, best.city, best.province, best.country };
		String[] types = { "route", "locality", "administrative_area_level_1", "country" };
		List<Object> results = new ArrayList<Object>();
		for (int i = 0; i < 4; i++) {
			List<Object> parts = new ArrayList<Object>();
			String address = "";
			for (int j = i; j < 4; j++) {
				parts.add(obj("long_name", names[j], "short_name", names[j], "types", Arrays.asList(types[j])));
				address = names[j] + address;
			}
			results.add(obj("address_components", parts, "formatted_address", address, "types", Arrays.asList(types[i])));
		}
		return json(obj("results", results, "status", "OK"));
	}
}
