/*
 * Stores CacheContent entries in an OSCache GeneralCacheAdministrator built from its default
 * configuration, adding an expiry check against CacheContent's own expired time.
 */
package projects.common.cache.support;

import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import projects.common.cache.CacheContent;
import projects.common.cache.ICacheProvider;

public class OSCacheProvider implements ICacheProvider{
	
	private final static Log log=LogFactory.getLog(OSCacheProvider.class);
	
	private GeneralCacheAdministrator cache;
	
	/**
	 * Must run before the other methods, since cache stays null until then.
	 */
	public void init(){
		cache=new GeneralCacheAdministrator();
		log.info("OSCacheProvider inited");
	}
	
	@Override
	public String toString(){
		return "OSCacheProvider written by sample.dev 2008-12";
	}
	
	public CacheContent getFromCache(String key) throws Exception{
		CacheContent content=null;
		try{
			content=(CacheContent) cache.getFromCache(key);
			if(content!=null&&System.currentTimeMillis()>content.getExpired()){
				throw new NeedsRefreshException("cache expired.Now="+System.currentTimeMillis()+",Expired="+content.getExpired());
			}
		}catch(NeedsRefreshException nre){
			cache.cancelUpdate(key);
			content=null;
		}
		return content;
	}

	public void putIntoCache(String key,CacheContent content)
			throws Exception {
		cache.putInCache(key, content);
	}

	public void removeFromCache(String key) throws Exception {
		cache.removeEntry(key);
	}
	

}
