/* Stand-in for the app's server database: the in-memory state of StubServer, seeded from stubs/server/data/seed.txt. */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	public static class User {
		public int id, points, level, shoptype;
		public String username, pwd, nickname;
		public String headImg = "";		//avatar file under avatar/, "" = none
		public String sign = "", name = "", email = "", phone = "", qq = "", address = "", code = "";
	}

	public static class Good {
		public String numIid, cid, shopType, title, keywords, price, intro, comment;
		public int likeNum;
		public final List<Cmt> reviews = new ArrayList<Cmt>();	//newest first
	}

	//a review of an item or a comment on a post
	public static class Cmt {
		public User user;
		public long time;
		public String text;
	}

	public static class Post {
		public int id, idtype, hua, dan;	//idtype 0 street snap, 1 order show
		public User user;
		public String title, price, address, tag, pic, comment;
		public long time;
		public final List<Cmt> cmts = new ArrayList<Cmt>();	//newest first
	}

	public static class Order {
		public User user;
		public String id, num, price, time, shop, title, numIid, code, text;
	}

	public static class Place {
		public String city, province, country, street;
		public double lat, lng;
	}

	public static class Advert {
		public String img = "", time = "", txt = "", type = "0";
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Good> goods = new LinkedHashMap<String, Good>();
	public final List<Post> posts = new ArrayList<Post>();	//newest first
	public final List<Order> orders = new ArrayList<Order>();
	public final List<Place> places = new ArrayList<Place>();
	public final Advert[] adverts = { new Advert(), new Advert(), new Advert() };
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();	//uploads by served path
	public String pid = "", sinakey = "", version = "1.0", versionUrl = "", versionText = "";

	/** Reads the seed file; {root} in it becomes the server root. */
	public Store(File seed, String root) throws IOException {
		for (String line : Files.readAllLines(seed.toPath(), Charset.forName("UTF-8"))) {
			line = line.replace("{root}", root);
			if (line.trim().length() == 0 || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			String k = f[0];
			if (k.equals("pid")) {
				pid = f[1];
				sinakey = f[2];
			} else if (k.equals("version")) {
				version = f[1];
				versionUrl = f[2];
				versionText = f[3];
			} else if (k.equals("advert")) {
				Advert a = adverts[Integer.parseInt(f[1]) - 1];
				a.img = f[2];
				a.time = f[3];
				a.txt = f[4];
				a.type = f[5];
			} else if (k.equals("user")) {
				User u = addUser(f[2], f[3], f[4]);
				u.id = Integer.parseInt(f[1]);
				u.points = Integer.parseInt(f[5]);
				u.level = Integer.parseInt(f[6]);
				u.shoptype = Integer.parseInt(f[7]);
				u.headImg = f[8];
				u.sign = f[9];
			} else if (k.equals("good")) {
				Good g = new Good();
				g.numIid = f[1];
				g.cid = f[2];
				g.shopType = f[3];
				g.title = f[4];
				g.keywords = f[5];
				g.price = f[6];
				g.likeNum = Integer.parseInt(f[7]);
				g.intro = f[8];
				g.comment = f[9];
				goods.put(g.numIid, g);
			} else if (k.equals("review")) {
				goods.get(f[1]).reviews.add(0, cmt(f[2], f[3], f[4]));
			} else if (k.equals("post")) {
				Post p = new Post();
				p.id = Integer.parseInt(f[1]);
				p.idtype = Integer.parseInt(f[2]);
				p.user = users.get(f[3]);
				p.title = f[4];
				p.price = f[5];
				p.address = f[6];
				p.tag = f[7];
				p.hua = Integer.parseInt(f[8]);
				p.dan = Integer.parseInt(f[9]);
				p.time = Long.parseLong(f[10]);
				p.pic = f[11];
				p.comment = f[12];
				posts.add(0, p);
			} else if (k.equals("pcmt")) {
				post(Integer.parseInt(f[1])).cmts.add(0, cmt(f[2], f[3], f[4]));
			} else if (k.equals("order")) {
				Order o = new Order();
				o.user = users.get(f[1]);
				o.id = f[2];
				o.num = f[3];
				o.price = f[4];
				o.time = f[5];
				o.shop = f[6];
				o.title = f[7];
				o.numIid = f[8];
				o.code = f[9];
				o.text = f[10];
				orders.add(o);
			} else if (k.equals("place")) {
				Place p = new Place();
				p.city = f[1];
				p.province = f[2];
				p.country = f[3];
				p.street = f[4];
				p.lat = Double.parseDouble(f[5]);
				p.lng = Double.parseDouble(f[6]);
				places.add(p);
			}
		}
		Collections.sort(posts, new Comparator<Post>() {
			public int compare(Post a, Post b) {
				return a.time != b.time ? (a.time > b.time ? -1 : 1) : b.id - a.id;
			}
		});
	}

	private Cmt cmt(String username, String time, String text) {
		Cmt c = new Cmt();
		c.user = users.get(username);
		c.time = Long.parseLong(time);
		c.text = text;
		return c;
	}

	/** A new account with the next id, level 1, no points, orders of shoptype 0. */
	public User addUser(String username, String pwd, String nickname) {
		User u = new User();
		for (User o : users.values())
			u.id = Math.max(u.id, o.id);
		u.id++;
		u.username = username;
		u.pwd = pwd;
		u.nickname = nickname;
		u.level = 1;
		users.put(username, u);
		return u;
	}

	public User userById(String id) {
		for (User u : users.values())
			if (String.valueOf(u.id).equals(id))
				return u;
		return null;
	}

	public Post post(int id) {
		for (Post p : posts)
			if (p.id == id)
				return p;
		return null;
	}

	/** Adds a post first in the lists, with the next id and time now. */
	public Post addPost(User u, int idtype) {
		Post p = new Post();
		for (Post o : posts)
			p.id = Math.max(p.id, o.id);
		p.id++;
		p.user = u;
		p.idtype = idtype;
		p.time = System.currentTimeMillis() / 1000;
		posts.add(0, p);
		return p;
	}
}
