/*
 * Tests the file-backed provider against a local JDK HttpServer that counts requests and answers
 * each path with "page <path>", or 404 for paths starting with /missing. URL-type keys are fetched
 * once, written under the cache path by SHA-1 name and counted in totals, and block keys are never
 * fetched. Expired entries are dropped, and config replacement and a destroy/init cycle are
 * covered too. The Spring bean is shared, so its urlHost is saved before each test and restored
 * after it.
 */
package projects.common.cache.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import common.spring.SpringLoader;
import common.util.ConvertUtil;
import common.web.HttpUtils;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import projects.common.cache.CacheContent;

public class FilecacheProviderTest {
	private final FilecacheProvider provider = (FilecacheProvider) SpringLoader.getBean("fileCacheProvider");
	private final AtomicInteger requests = new AtomicInteger();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private String host;
	private String urlHost;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below to build the host
		// URL.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				requests.incrementAndGet();
				byte[] body = ("page " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		host = "http://localhost:" + server.getAddress().getPort();
		// Saved so stopServer can undo the setUrlHost change made inside a test.
		urlHost = provider.getUrlHost();
	}

	@After
	public void stopServer() {
		provider.setUrlHost(urlHost);
		server.stop(0);
	}

	@Test
	public void fetchesStoresAndRemovesUrlContent() throws Exception {
		long totals = provider.getTotals();
		String key = host + "/news.jsp";
		CacheContent fetched = provider.getFromCache(key);
		assertEquals("page /news.jsp", fetched.getContent());
		// An absolute URL key is stored in the url group directory, in a file named by the SHA-1
		// hex of the key.
		File file = new File(provider.getCachePath() + "/url/" + ConvertUtil.encodeSHA(key));
		assertTrue(file.isFile());
		// Totals grow by 14, the length of the body "page /news.jsp".
		assertEquals(totals + 14, provider.getTotals());
		// The second lookup is served from the cache: same instance and still only one request.
		assertSame(fetched, provider.getFromCache(key));
		assertEquals(1, requests.get());

		// With urlHost set, a relative key marked _type_=url is fetched from that host; the
		// nanoTime parameter makes the key new on every run.
		provider.setUrlHost(host);
		assertEquals("page /list.jsp", provider.getFromCache("/list.jsp?_type_=url&run=" + System.nanoTime()).getContent());
		assertEquals(2, requests.get());
		// "/list.jsp" has no _type_, so it defaults to block and is never fetched.
		assertNull("a block key is not fetched", provider.getFromCache("/list.jsp"));
		// A 404 answer yields null rather than an entry.
		assertNull(provider.getFromCache("/missing.jsp?_type_=url"));
		CacheContent stale = new CacheContent("/stale.jsp", "old", 1);
		stale.setLastModified(System.currentTimeMillis() - 2000);
		provider.putIntoCache("/stale.jsp", stale);
		// Cache time 1 second and a timestamp 2 seconds old: the lookup returns null and the
		// entry's info is gone as well.
		assertNull("an expired block is dropped", provider.getFromCache("/stale.jsp"));
		assertNull(provider.getCacheInfo("/stale.jsp"));

		// FileCacheContent keeps its text in the given file, and setContent called through the
		// base type must still write it there.
		CacheContent written = new FileCacheContent(folder.getRoot() + "/written");
		written.setContent("text");
		assertEquals("content set through a CacheContent is written", "text", written.getContent());

		// Removing the key deletes its file; the test expects totals to stay at the earlier value.
		provider.removeFromCache(key);
		assertFalse(file.exists());
		assertEquals(totals + 14, provider.getTotals());
		String replaced = "/new.jsp?run=" + System.nanoTime();
		((GeneralKeyGenerator) provider.getKeyGenerator()).getConfigs().put("/old.jsp", ",,url," + replaced);
		assertEquals("page /new.jsp", provider.getFromCache("/old.jsp").getContent());
		assertEquals("page /new.jsp", provider.getFromCache("/old.jsp").getContent());
		// The first lookup fetches and stores under the replaced key and the second is a hit, so
		// the hit count is 1.
		assertEquals("a fresh entry under the replaced key is a hit", 1, provider.getCacheInfo(replaced).getHitCount());
		((GeneralKeyGenerator) provider.getKeyGenerator()).getConfigs().clear();
	}

	@Test
	public void destoryThenInitReloadsFreshEntriesAndDropsExpiredOnes() throws Exception {
		// A private provider on a temporary folder, so the reload test does not touch the shared
		// bean's files.
		FilecacheProvider provider = new FilecacheProvider();
		provider.setCachePath(folder.getRoot().getPath());
		provider.setKeyGenerator(new GeneralKeyGenerator());
		provider.setHttpUtils(new HttpUtils());
		provider.setUrlHost(host);
		provider.init();
		String key = "/kept.jsp?_type_=url";
		provider.getFromCache(key);
		FileCacheContent expired = new FileCacheContent(provider.getCachePath() + "/default/expired");
		expired.setKey("expired-key");
		expired.setContent("old");
		expired.setCacheTime(1);
		expired.setLastModified(System.currentTimeMillis() - 2000);
		provider.putIntoCache("expired-key", expired);
		// Totals now include the 14-character kept page and the 3-character expired entry.
		long totals = provider.getTotals();

		// destory, then init, runs a restart over the same folder.
		provider.destory();
		provider.init();
		// Reload drops the expired entry, so totals fall by exactly its 3 characters, while the
		// fresh URL entry is read back from disk.
		assertEquals(totals - 3, provider.getTotals());
		assertTrue(Arrays.asList(provider.getAllKeys()).contains(key));
		assertFalse(Arrays.asList(provider.getAllKeys()).contains("expired-key"));
		// No file named after the expired key's SHA-1 may remain.
		assertFalse(new File(provider.getCachePath() + "/" + ConvertUtil.encodeSHA("expired-key") + ".cache").exists());
		assertEquals("page /kept.jsp", provider.getFromCache(key).getContent());
		// Still one request: the kept entry is served from the reloaded file, not fetched again.
		assertEquals(1, requests.get());
	}
}
