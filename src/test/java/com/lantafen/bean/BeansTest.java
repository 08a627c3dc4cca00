package com.lantafen.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.AdvertModel;
import com.lantafen.model.GetTopPidModel;
import com.lantafen.model.UpdateModel;
import com.lantafen.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The parsers that answer with a point_out: AdvertBean, GetTopBean, UpdateBean, UserBean. */
@RunWith(RobolectricTestRunner.class)
public class BeansTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Posts name/value pairs to the API as the screens do; the body. */
	static String post(String... kv) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("key", new FnuoConn().returnKey()));
		for (int i = 0; i < kv.length; i += 2)
			list.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return new HttpConn().dopost(new FnuoConn().returnURL(), list);
	}

	@Test
	public void advert() {
		AdvertModel a = new AdvertBean().getAdvert(post("type", "advert"));
		assertEquals("success", a.getPoint_out());
		assertEquals("ad/1.jpg", a.getAdvertisement_img_01());
		assertEquals("1386800002", a.getAdvertisement_time_02());
		assertEquals("0", a.getAdvertisement_type_03());
		AdvertBean bean = new AdvertBean();
		assertEquals("error", bean.getAdvert("{\"flag\":\"0\"}").getPoint_out());
		assertEquals("errorJson", bean.getAdvert("{\"flag\":\"1\",\"advertisement_img_01\":\"x\"}").getPoint_out());
		assertEquals("errorJson", bean.getAdvert("{}").getPoint_out());
		assertEquals("errorToJson", bean.getAdvert("<html>").getPoint_out());
		assertNull(bean.getAdvert(null));
		assertNull(bean.getAdvert(""));
	}

	@Test
	public void topPid() {
		GetTopPidModel t = new GetTopBean().getPid(post("type", "toptype"));
		assertEquals("success", t.getPoint_out());
		assertEquals("1", t.getFlag());
		assertEquals("13406079", t.getPid());
		assertEquals("1", t.getSinakey());
		GetTopBean bean = new GetTopBean();
		// the flag is kept, not checked
		assertEquals("success", bean.getPid("{\"flag\":\"0\",\"pid\":\"\",\"sinakey\":\"\"}").getPoint_out());
		assertEquals("errorJson", bean.getPid("{\"flag\":\"1\",\"pid\":\"9\"}").getPoint_out());
		assertEquals("errorToJson", bean.getPid("0").getPoint_out());
		assertNull(bean.getPid(""));
	}

	@Test
	public void update() {
		UpdateModel u = new UpdateBean().update(post("type", "update", "version", "0.9"));
		assertEquals("yesUpdate", u.getPoint_out());
		assertEquals("1.0", u.getVersion());
		assertEquals(server.root() + "app.apk", u.getUrl());
		assertEquals("新版本：修复了一些问题", u.getContent());
		UpdateBean bean = new UpdateBean();
		assertEquals("noUpdate", bean.update(post("type", "update", "version", "1.0")).getPoint_out());
		// yesUpdate is set before version and content are read
		assertEquals("errorJson", bean.update("{\"flag\":\"1\",\"url\":\"u\"}").getPoint_out());
		assertEquals("errorJson", bean.update("{\"url\":\"u\"}").getPoint_out());
		assertEquals("errorToJson", bean.update("oops").getPoint_out());
		assertNull(bean.update(null));
	}

	@Test
	public void user() {
		UserModel u = new UserBean().userdate(post("type", "user", "username", "tom", "pwd", "123456"));
		assertEquals("success", u.getPoint_out());
		assertEquals("1", u.getFlag());
		assertEquals("汤姆", u.getNickname());
		assertEquals("10", u.getIntegral());
		assertEquals("爱逛街", u.getSign());
		assertEquals(server.root() + "avatar/1.jpg", u.getHead_img());
		// a refused login carries every key: success with flag "0", which the screens check
		UserModel refused = new UserBean().userdate(post("type", "user", "username", "tom", "pwd", "bad"));
		assertEquals("success", refused.getPoint_out());
		assertEquals("0", refused.getFlag());
		assertEquals("", refused.getNickname());
		UserBean bean = new UserBean();
		// success is set before qq, sign and integral are read
		String noPoints = post("type", "user", "username", "tom", "pwd", "123456").replace("\"integral\"", "\"x\"");
		assertEquals("errorJson", bean.userdate(noPoints).getPoint_out());
		assertEquals("errorJson", bean.userdate("{\"flag\":\"1\"}").getPoint_out());
		assertEquals("errorToJson", bean.userdate("[").getPoint_out());
		assertNull(bean.userdate(""));
	}
}
