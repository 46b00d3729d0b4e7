/*
 * Checks the meta-refresh page that HTTPGetRedirection writes for a relative or absolute target,
 * with and without an id and extra parameters, and its escaping of the id.
 */
package net.evnevio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class HTTPGetRedirectionTest {

	private final MockHttpServletRequest req = new MockHttpServletRequest();

	private MockHttpServletResponse res = new MockHttpServletResponse();

	private String page(String url) {
		// The gap after <head> is a tab; the comparison is exact, so it must match the written
		// page character for character.
		return "<html><head>	<meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head></html>";
	}

	private String written() throws Exception {
		String s = res.getContentAsString();
		// A fresh response replaces the used one, so each redirection writes into an empty buffer
		// while the same request is reused.
		res = new MockHttpServletResponse();
		return s;
	}

	@Test
	public void redirectsToContextPathAndUriWithIdAndParams() throws Exception {
		req.setContextPath("/app");
		new HTTPGetRedirection(req, res, "list.do", "7");
		assertEquals("text/html", res.getContentType());
		assertEquals(page("/app/list.do?id=7"), written());
		new HTTPGetRedirection(req, res, "list.do", null);
		assertEquals(page("/app/list.do"), written());
		new HTTPGetRedirection(req, res, "list.do", "7", "a=1");
		assertEquals(page("/app/list.do?id=7&a=1"), written());
		new HTTPGetRedirection(req, res, "list.do", null, "a=1");
		assertEquals(page("/app/list.do?a=1"), written());
		// An absolute URL is written as given, without the context path.
		new HTTPGetRedirection(req, res, "http://example.com/x");
		assertEquals(page("http://example.com/x"), written());
	}

	@Test
	public void escapesQuoteAndAngleBrackets() throws Exception {
		new HTTPGetRedirection(req, res, "list.do", "\"><script>");
		// No context path is set here, so the target starts at "/"; the quote and angle brackets
		// in the id become entities.
		assertEquals(page("/list.do?id=&quot;&gt;&lt;script&gt;"), written());
	}
}
