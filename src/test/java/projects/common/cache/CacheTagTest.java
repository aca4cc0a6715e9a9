/*
 * Tests CacheTag outside a container by replaying the JSP tag lifecycle on Spring mocks. Without
 * noCache, the first render stores its body under the key in the default provider with the tag's
 * time. Later renders skip the body and write the stored text. With noCache the body runs every
 * time and nothing is stored, and cacheProviderBean sends storage to another provider.
 */
package projects.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import common.spring.SpringLoader;

import javax.servlet.jsp.tagext.Tag;

import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.junit.Test;

public class CacheTagTest {

	/** Renders a cache block the way the JSP engine does; body is what evaluating it writes. */
	private String render(String key, boolean noCache, String provider, String body) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockPageContext pageContext = new MockPageContext(null, null, response);
		CacheTag tag = new CacheTag();
		tag.setPageContext(pageContext);
		tag.setKey(key);
		tag.setTime(60);
		tag.setNoCache(noCache);
		if (provider != null)
			tag.setCacheProviderBean(provider);
		// The body is supplied only when doStartTag asks for evaluation, so a cache hit never sees
		// the new body text.
		if (tag.doStartTag() != Tag.SKIP_BODY) {
			tag.setBodyContent(new MockBodyContent(body, response));
			tag.doAfterBody();
		}
		tag.doEndTag();
		// Flush so the written text reaches the mock response before it is read.
		pageContext.getOut().flush();
		return response.getContentAsString();
	}

	@Test
	public void firstRenderIsStoredAndLaterRendersSkipTheBody() throws Exception {
		assertEquals("first", render("tag-block", false, null, "first"));
		// The second body "second" is ignored and the cached "first" is served.
		assertEquals("first", render("tag-block", false, null, "second"));
		CacheContent stored = ((ICacheProvider) SpringLoader.getBean("cacheProvider")).getFromCache("tag-block");
		// The stored entry keeps the tag's time of 60.
		assertEquals(60, stored.getCacheTime());
	}

	@Test
	public void noCacheEvaluatesEveryTimeAndTheBeanPicksTheProvider() throws Exception {
		assertEquals("one", render("tag-nocache", true, null, "one"));
		assertEquals("two", render("tag-nocache", true, null, "two"));
		// noCache must leave nothing in the default provider.
		assertNull(((ICacheProvider) SpringLoader.getBean("cacheProvider")).getFromCache("tag-nocache"));

		assertEquals("os", render("tag-os", false, "osCacheProvider", "os"));
		assertEquals("os", ((ICacheProvider) SpringLoader.getBean("osCacheProvider")).getFromCache("tag-os").getContent());
		// Storing through "osCacheProvider" must not also put the entry in the default provider.
		assertNull(((ICacheProvider) SpringLoader.getBean("cacheProvider")).getFromCache("tag-os"));
	}
}
