/*
 * Contract for a keyed store of CacheContent entries; every operation may throw.
 */
package projects.common.cache;

public interface ICacheProvider {
	public CacheContent getFromCache(String key) throws Exception;
	public void putIntoCache(String key,CacheContent cacheObj) throws Exception;
	public void removeFromCache(String key) throws Exception;

}
