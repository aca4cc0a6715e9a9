/*
 * Drives CacheServlet with Spring mock requests. setUp stores one entry directly in the default
 * "cacheProvider" bean, under the key the servlet is expected to build from the path and the _key_
 * parameter. The tests check the served body, the caching headers and 304 handling. They also
 * check the messages for an empty key, a missing entry and an unknown provider bean.
 */
package projects.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.spring.SpringLoader;

import javax.servlet.ServletException;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

public class CacheServletTest {
	private final CacheServlet servlet = new CacheServlet();
	private CacheContent cached;

	@Before
	public void setUp() throws Exception {
		servlet.init(new MockServletConfig());
		// The stored key mirrors what the servlet derives: _key_ "/page.jsp" becomes
		// "/page.jsp?_key_=/page.jsp"; the 3600 is the entry's cache time.
		cached = new CacheContent("/page.jsp?_key_=/page.jsp", "cached page", 3600);
		((ICacheProvider) SpringLoader.getBean("cacheProvider")).putIntoCache(cached.getKey(), cached);
	}

	private MockHttpServletResponse get(String key, Long ifModifiedSince) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/cache");
		request.setParameter("_key_", key);
		// Both the parameter and the raw query string are set, since the expected keys contain the
		// query string text.
		request.setQueryString("_key_=" + key);
		if (ifModifiedSince != null)
			request.addHeader("If-Modified-Since", ifModifiedSince);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void servesCachedContentWithCacheHeaders() throws Exception {
		MockHttpServletResponse response = get("/page.jsp", null);
		assertEquals(200, response.getStatus());
		assertEquals("cached page", response.getContentAsString());
		assertEquals("max-age=300", response.getHeader("Cache-Control"));
		// Last-Modified and Expires are both expected to be the entry's lastModified plus five
		// minutes, matching max-age=300.
		long lastModified = cached.getLastModified() + 5 * 60 * 1000;
		assertEquals(String.valueOf(lastModified), String.valueOf(response.getHeader("Last-Modified")));
		assertEquals(String.valueOf(lastModified), String.valueOf(response.getHeader("Expires")));

		// An If-Modified-Since equal to that time gives 304, and one five seconds earlier gives a
		// full 200.
		assertEquals(304, get("/page.jsp", lastModified).getStatus());
		assertEquals(200, get("/page.jsp", lastModified - 5000).getStatus());
	}

	@Test
	public void reportsAnEmptyKeyAMissingEntryAndAMissingProvider() throws Exception {
		assertTrue(get("", null).getContentAsString().contains("_key_"));
		// A missing entry's message must echo the full derived key.
		assertTrue(get("/missing.jsp", null).getContentAsString().contains("Key=/missing.jsp?_key_=/missing.jsp"));
		MockServletConfig config = new MockServletConfig();
		// The init parameter "cacheProviderBean" picks the provider bean; an unknown name must
		// fail init with the name in the message.
		config.addInitParameter("cacheProviderBean", "noSuchProvider");
		try {
			new CacheServlet().init(config);
			throw new AssertionError("init passed without a provider");
		} catch (ServletException expected) {
			assertTrue(expected.getMessage().contains("noSuchProvider"));
		}
	}
}
