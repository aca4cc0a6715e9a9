/*
 * Fake provider that returns one shared CacheContent, whose text and one-hour cache time are set
 * by init, for every key, while put and remove do nothing.
 */
package projects.common.cache.support;

import projects.common.cache.CacheContent;
import projects.common.cache.ICacheProvider;

public class OnlyTestCacheProvider implements ICacheProvider {
	private CacheContent testCache=new CacheContent();
	public void init(){
		testCache.setContent("this is a cache test");
		testCache.setCacheTime(60*60);
	}
	public void destory(){
		
	}
	@Override
	public CacheContent getFromCache(String key) throws Exception {
		return testCache;
	}
	@Override
	public void putIntoCache(String key, CacheContent content)
			throws Exception {
		
	}
	@Override
	public void removeFromCache(String key) throws Exception {
		
	}
}
