/*
 * Checks the point_out code that each of four bean parsers reports: "error" when the flag refuses,
 * "errorJson" when a needed field is missing, and "errorToJson" when the body is not JSON. Most
 * parsers give a null result for null or empty input. The inputs are literal strings; post is a
 * shared helper that other tests use to get real bodies from the configured API.
 */
package com.lantafen.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers that answer with a point_out: AdvertBean, GetTopBean, UpdateBean, UserBean. */
@RunWith(RobolectricTestRunner.class)
public class BeansTest {

	/** Posts name/value pairs to the API as the screens do; the body. */
	static String post(String... kv) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The API key goes first, so every request carries it as the screens' requests do.
		list.add(new BasicNameValuePair("key", new FnuoConn().returnKey()));
		// Arguments are read as name, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException at the last name.
		for (int i = 0; i < kv.length; i += 2)
			list.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return new HttpConn().dopost(new FnuoConn().returnURL(), list);
	}

	@Test
	public void advert() {
		AdvertBean bean = new AdvertBean();
		assertEquals("error", bean.getAdvert("{\"flag\":\"0\"}").getPoint_out());
		// Flag "1" with a single image field still fails, so the parser needs more fields than
		// that one.
		assertEquals("errorJson", bean.getAdvert("{\"flag\":\"1\",\"advertisement_img_01\":\"x\"}").getPoint_out());
		assertEquals("errorJson", bean.getAdvert("{}").getPoint_out());
		assertEquals("errorToJson", bean.getAdvert("<html>").getPoint_out());
		assertNull(bean.getAdvert(null));
		assertNull(bean.getAdvert(""));
	}

	@Test
	public void topPid() {
		GetTopBean bean = new GetTopBean();
		// the flag is kept, not checked
		assertEquals("success", bean.getPid("{\"flag\":\"0\",\"pid\":\"\",\"sinakey\":\"\"}").getPoint_out());
		assertEquals("errorJson", bean.getPid("{\"flag\":\"1\",\"pid\":\"9\"}").getPoint_out());
		assertEquals("errorToJson", bean.getPid("0").getPoint_out());
		assertNull(bean.getPid(""));
	}

	@Test
	public void update() {
		UpdateBean bean = new UpdateBean();
		// yesUpdate is set before version and content are read
		assertEquals("errorJson", bean.update("{\"flag\":\"1\",\"url\":\"u\"}").getPoint_out());
		assertEquals("errorJson", bean.update("{\"url\":\"u\"}").getPoint_out());
		assertEquals("errorToJson", bean.update("oops").getPoint_out());
		assertNull(bean.update(null));
	}

	@Test
	public void user() {
		UserBean bean = new UserBean();
		// success is set before qq, sign and integral are read
		String noPoints = "{\"flag\":\"1\",\"address\":\"\",\"code\":\"\",\"email\":\"\",\"head_img\":\"\",\"level\":\"1\","
				+ "\"name\":\"\",\"nickname\":\"n\",\"phone\":\"\",\"qq\":\"\",\"sign\":\"\"}";
		// The body carries every field except integral, and that one gap is enough to fail.
		assertEquals("errorJson", bean.userdate(noPoints).getPoint_out());
		assertEquals("errorJson", bean.userdate("{\"flag\":\"1\"}").getPoint_out());
		assertEquals("errorToJson", bean.userdate("[").getPoint_out());
		assertNull(bean.userdate(""));
	}
}
