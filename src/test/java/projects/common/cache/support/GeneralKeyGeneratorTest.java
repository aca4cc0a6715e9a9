/*
 * Pins the precedence in GeneralKeyGenerator. Defaults come from the key's shape, then the
 * _group_, _type_, _time_ and _replace_ query parameters apply. A config entry whose regex matches
 * the path overrides both.
 */
package projects.common.cache.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import projects.common.cache.CacheContent;

public class GeneralKeyGeneratorTest {
	private final GeneralKeyGenerator generator = new GeneralKeyGenerator();

	@Test
	public void defaultsThenKeyParametersThenConfig() throws Exception {
		// An absolute URL defaults to type url, group "url" and 1200 seconds, while a plain path
		// defaults to block.
		CacheContent url = generator.newCacheContent("http://host/a");
		assertEquals(CacheContent.CacheType.url, url.getType());
		assertEquals("url", url.getCacheGroup());
		assertEquals(1200, url.getCacheTime());
		assertEquals(CacheContent.CacheType.block, generator.newCacheContent("/a").getType());

		CacheContent params = generator.newCacheContent("/a?_group_=g&_type_=url&_time_=30&_replace_=b");
		assertEquals("g", params.getCacheGroup());
		assertEquals(CacheContent.CacheType.url, params.getType());
		assertEquals(30, params.getCacheTime());
		assertEquals("b", params.getKey());

		// The config format is time,group,type,replacement; %s in the group takes the _group_
		// value, and the replacement keeps the original query string.
		generator.getConfigs().put("/news/.*", "600,%s_news,block,/c");
		CacheContent config = generator.newCacheContent("/news/1?_group_=g&_time_=30&_type_=url");
		assertEquals(600, config.getCacheTime());
		assertEquals("g_news", config.getCacheGroup());
		assertEquals(CacheContent.CacheType.block, config.getType());
		assertEquals("/c?_group_=g&_time_=30&_type_=url", config.getKey());
		assertEquals("a config that is not matched leaves the key alone", 30,
				generator.newCacheContent("/other?_time_=30").getCacheTime());
	}
}
