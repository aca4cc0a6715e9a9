/*
 * Keeps CacheContent entries in an in-process LRU map capped at 100000 entries, evicting the least
 * recently used when full, and drops entries lazily when they are read after their expiry time.
 */
package projects.common.cache.support;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.collections.map.LRUMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import projects.common.cache.CacheContent;
import projects.common.cache.ICacheProvider;

public class MemCacheProvider implements ICacheProvider{
	
	private final static Log log=LogFactory.getLog(MemCacheProvider.class);
	
	private Map<String,CacheContent> map;
	
	/**
	 * Must run before any other method, because the map is only created here.
	 */
	public void init(){
		map=Collections.synchronizedMap(new LRUMap(100000));
		log.info("MemCacheProvider inited");
	}
	
	@Override
	public String toString(){
		return "MemCacheProvider written by sample.dev 2009-01";
	}
	
	public CacheContent getFromCache(String key) throws Exception{
		CacheContent content=null;
		try{
			content=map.get(key);
			// An expired entry is removed and reported through the exception below, so the caller
			// gets null as for a miss; any other lookup failure also returns null.
			if(content!=null&&System.currentTimeMillis()>content.getExpired()){
				removeFromCache(key);
				throw new Exception("cache expired.Now="+System.currentTimeMillis()+",Expired="+content.getExpired());
			}
		}catch(Exception e){
			log.error(e);
			return null;
		}
		return content;
	}

	public void putIntoCache(String key,CacheContent content)
			throws Exception {
		map.put(key, content);
	}

	public void removeFromCache(String key) throws Exception {
		map.remove(key);
	}
	

}
