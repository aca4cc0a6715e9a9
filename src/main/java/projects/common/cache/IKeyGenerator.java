/*
 * Builds a new CacheContent describing how a given key should be cached.
 */
package projects.common.cache;

public interface IKeyGenerator {
	public CacheContent newCacheContent(String key) throws Exception;

}
