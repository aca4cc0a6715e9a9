/*
 * Checks three provider beans through ICacheProvider. The in-memory and OS cache providers return
 * the stored instance while it is fresh. They return null once lastModified plus cache time has
 * passed, and they forget removed keys. The test provider answers every key with one fixed entry.
 */
package projects.common.cache.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import common.spring.SpringLoader;

import org.junit.Test;

import projects.common.cache.CacheContent;
import projects.common.cache.ICacheProvider;

public class CacheProvidersTest {

	@Test
	public void memCacheProviderDropsExpiredEntries() throws Exception {
		ICacheProvider provider = (ICacheProvider) SpringLoader.getBean("cacheProvider");
		CacheContent fresh = new CacheContent("fresh", "text", 60);
		provider.putIntoCache("fresh", fresh);
		assertSame(fresh, provider.getFromCache("fresh"));
		assertNull(provider.getFromCache("never-put"));

		CacheContent stale = new CacheContent("stale", "text", 1);
		// Cache time 1 second with lastModified 2 seconds ago makes the entry expired at lookup.
		stale.setLastModified(System.currentTimeMillis() - 2000);
		provider.putIntoCache("stale", stale);
		assertNull(provider.getFromCache("stale"));
		// Refreshing the timestamp afterwards must not bring it back, which shows the expired
		// lookup removed the entry.
		stale.setLastModified(System.currentTimeMillis());
		assertNull("an expired entry is not kept", provider.getFromCache("stale"));

		provider.removeFromCache("fresh");
		assertNull(provider.getFromCache("fresh"));
	}

	@Test
	public void osCacheProviderReportsExpiredEntriesAsNull() throws Exception {
		ICacheProvider provider = (ICacheProvider) SpringLoader.getBean("osCacheProvider");
		CacheContent stale = new CacheContent("os-stale", "text", 1);
		stale.setLastModified(System.currentTimeMillis() - 2000);
		provider.putIntoCache("os-stale", stale);
		assertNull(provider.getFromCache("os-stale"));

		CacheContent fresh = new CacheContent("os-fresh", "text", 60);
		provider.putIntoCache("os-fresh", fresh);
		assertSame(fresh, provider.getFromCache("os-fresh"));
		provider.removeFromCache("os-fresh");
		assertNull(provider.getFromCache("os-fresh"));
	}

	@Test
	public void onlyTestCacheProviderAnswersEveryKeyAlike() throws Exception {
		ICacheProvider provider = (ICacheProvider) SpringLoader.getBean("onlyTestCacheProvider");
		assertEquals("this is a cache test", provider.getFromCache("a").getContent());
		// Different keys give the very same instance.
		assertSame(provider.getFromCache("a"), provider.getFromCache("b"));
	}
}
