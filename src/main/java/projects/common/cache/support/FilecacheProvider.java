/*
 * ICacheProvider that keeps entries in a synchronized in-memory map with a running byte total, and
 * stores fetched URL payloads as files under cachePath. init requires cachePath, keyGenerator,
 * httpUtils and urlHost, creates the directory and reloads unexpired entries from serialized
 * .cache files; destory writes every entry back. getFromCache returns a live entry and counts a
 * hit. On a miss or expiry it drops the entry and asks the key generator for a template; url-type
 * templates are fetched from urlHost plus the key, written to a file and registered, while other
 * types return null.
 */
package projects.common.cache.support;

import common.util.ConvertUtil;
import common.util.ValidateUtil;
import common.web.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.util.Assert;

import projects.common.cache.CacheContent;
import projects.common.cache.ICacheProvider;
import projects.common.cache.IKeyGenerator;

public class FilecacheProvider implements ICacheProvider{
	private static Log log = LogFactory.getLog(FilecacheProvider.class);
	
	/**
	 * Single map calls are synchronized; sequences such as get followed by remove are not atomic
	 * as a whole.
	 */
	private Map<String,CacheContent> alives=Collections.synchronizedMap(new HashMap<String,CacheContent>());
	
	/**
	 * Running sum of entry byte lengths: added in putIntoCache and subtracted on removal or
	 * expiry.
	 */
	private long totals=0;
	
	private String cachePath;
	
	private String urlHost;
	
	public String getUrlHost() {
		return urlHost;
	}


	public void setUrlHost(String urlHost) {
		this.urlHost = urlHost;
	}


	public String[] getAllKeys(){
		return alives.keySet().toArray(new String[alives.keySet().size()]);
	}
	
	public String toString(){
		return "FilecacheProvider 1.0 written by alex.rivera ";
	}
	

	
	/**
	 * cachePath must be set before the directory is created, and loadAll runs last, once every
	 * dependency has been checked.
	 */
	public void init(){	
		Assert.notNull(cachePath);
		File file = new File(cachePath);
		if (!file.isDirectory()) {
			log.info("create cachePath="+cachePath);
			file.mkdirs();
		}
		Assert.notNull(keyGenerator);
		Assert.notNull(httpUtils);
		Assert.notNull(urlHost);
		loadAll();
		log.info("FilecacheProvider inited");
	}
	

	public void destory() {
		saveAll();
		log.info("FilecacheProvider destory");
	}
	
	public CacheContent getFromCache(String key) throws Exception {
		try{
		CacheContent cache =  alives.get(key);
		if (cache == null)
			throw new Exception("cache is null.key="+key);
		log.debug("current time="+System.currentTimeMillis()+",cache expired=" + cache.getExpired());
		// Strictly greater, so an entry is still served at exactly its expiry millisecond.
		if (System.currentTimeMillis() > cache.getExpired()){			
			throw new Exception("cache is expired.key="+key+",cache="+cache);
		}
		
		
		log.debug("cache founded.CacheContent="+cache);
		cache.addHitCount();
		return cache;
		}catch(Exception exception){
			log.error(exception);
			// Drops the missing or expired entry and subtracts its length so totals stays in step
			// with the map.
			if (alives.get(key) != null){
				CacheContent cache = alives.get(key);
				totals -= cache.getLength();
				alives.remove(key);
			}
			// The generator's template supplies the type, group and possibly a different key.
			CacheContent cache = keyGenerator.newCacheContent(key);
			if (cache.getType() != CacheContent.CacheType.url){
				log.debug("not url cache.return null.key="+key);
				return null;
			}
			// If the template's key has an entry that is already expired, the stale entry is
			// returned while a background thread reloads it; a live one gets a hit counted.
			CacheContent oldCache = alives.get(cache.getKey());
			if (oldCache != null){
				if (System.currentTimeMillis() > oldCache.getExpired()){
					LoadUrlCacheThread loadUrlCacheThread=new LoadUrlCacheThread(cache);
					loadUrlCacheThread.start();
				}else{
					oldCache.addHitCount();
				}
				return oldCache;
			}
			
			// Synchronous fetch: the caller waits, and gets null if the fetch fails.
			return reloadUrlCache(cache);
		}
	}
	
	private class LoadUrlCacheThread extends Thread{
		private CacheContent cache;
		public LoadUrlCacheThread(CacheContent cache){
			this.cache = cache;
		}
		public void run(){
			reloadUrlCache(cache);
		}
	}

	private CacheContent reloadUrlCache(CacheContent cache) {
		try {
			//没找到对应的信息，或者信息已经过期了，需要重新获取
			log.debug("reload cache content.key="+cache.getKey());
			log.debug("newCacheContent for key.CacheContent="+cache);
			
			String url = cache.getKey();
			if (!url.startsWith("http://")){
				url = urlHost + cache.getKey();
			}
			String content = httpUtils.getUrlContent(url);
			if (content == null)
			{
				log.debug("content is null.return null");
				return null;
			}
			// The payload path is cachePath/group/SHA-of-key; e.g. the default group gives
			// cachePath/default/<hash>.
			String cacheFile = cachePath + "/" +cache.getCacheGroup() + "/" + ConvertUtil.encodeSHA(cache.getKey());
			
			FileCacheContent fileCacheContent = new FileCacheContent(cacheFile);
			// Content is excluded so that setContent, which writes the file, is only called with
			// the fetched text.
			BeanUtils.copyProperties(cache, fileCacheContent,new String[]{"content"});
			fileCacheContent.setKey(cache.getKey());
			// Writes the file and sets length before putIntoCache reads getLength.
			fileCacheContent.setContent(content);
			fileCacheContent.addMissCount();
			
			putIntoCache(cache.getKey(), fileCacheContent);
			
			log.debug("cache reloaded. return new cache=" + fileCacheContent);
			// The metadata is saved at once as cachePath/<hash>.cache so it survives a restart;
			// the payload file sits in the group subdirectory.
			save(fileCacheContent);
			return fileCacheContent;
		} catch (Exception e) {
			e.printStackTrace();
			log.debug("reload cache content.key="+cache.getKey()+",error="+e.getMessage());
		}
		return null;
	}
	

	public void putIntoCache(String key, CacheContent content) throws Exception{
		log.debug("put into cache.key="+key+",content="+content);
		alives.put(key, content);
		totals+= content.getLength();
	}
	
	

	/**
	 * File-backed entries also have their payload file deleted.
	 */
	public void removeFromCache(String key) throws Exception {
		if (alives.get(key) != null){
			CacheContent cache = alives.get(key);
			if (cache instanceof FileCacheContent){
				((FileCacheContent)cache).clear();
			}
			log.debug("remove key="+key);
			totals -= cache.getLength();
			alives.remove(key);
		}
	}
	
	/**
	 * Null or blank keys are skipped.
	 */
	public void removeFromCache(String[] keys) throws Exception{
		for (String key:keys){
			if (!ValidateUtil.isNull(key))
				this.removeFromCache(key);
		}
	}

	/**
	 * Rebuilds the map from .cache files directly under cachePath, not from its subdirectories.
	 */
	private void loadAll() {
		alives.clear();
		totals=0;
		try {
			
				File file = new File(cachePath);
				File[] caches = file.listFiles(new FilenameFilter(){
					public boolean accept(File dir, String name) {
						if (name.endsWith(".cache")){
							return true;
						}
						return false;
					}});
				if (cachePath == null) return;
				// listFiles returns null for a missing or unreadable directory; the resulting
				// exception is caught and logged by the outer catch.
				for (File cache : caches) {
					try {
						// Each file is read on its own, so one bad or non-FileCacheContent file is
						// logged and skipped without stopping the rest.
						FileCacheContent cacheContent = (FileCacheContent) SerializationUtils.deserialize(FileUtils.readFileToByteArray(cache));
						log.info("重新加载Cache信息.Cache=" + cache.getAbsolutePath() + ".Info=" + cache);
						if (System.currentTimeMillis() > cacheContent.getExpired()){
							log.info("Cache已经过期，无需加载");
							// Removes both the metadata file and the payload file of the expired
							// entry.
							cache.delete();
							cacheContent.clear();
						}else{						
							log.info("Cache已加载");
							putIntoCache(cacheContent.getKey(), cacheContent);
						}
					} catch (Exception e) {
						log.error("加载Cache信息出错:key=" + cache.getAbsolutePath()
								+ ",错误=" + e.getMessage());
					}
				}
			
		} catch (Exception e) {
			log.error("重新加载Cache信息出错:" + e.getMessage());
		}
	}

	/**
	 * Java serialization of the entry's fields; for a FileCacheContent the payload stays in its
	 * own file and is not included.
	 */
	private void save(CacheContent cache) {

		String cacheInfoFile = cachePath + "/"
				+ ConvertUtil.encodeSHA(cache.getKey()) + ".cache";
		try {
			SerializationUtils.serialize(cache, new FileOutputStream(cacheInfoFile));
			log.info("保存Cache信息.File=" + cacheInfoFile + ".Cache=" + cache);
		} catch (IOException e) {
			log.info("保存Cache信息失败.File=" + cacheInfoFile + ".错误=" + e);
		}

	}


	private void saveAll() {
		try {
			// Holding the map's lock is required while iterating a synchronizedMap's key set.
			synchronized (alives) {
				for (Iterator<String> iterator = alives.keySet().iterator();iterator.hasNext();){
					CacheContent cache = alives.get(iterator.next());
					save(cache);
				}
			}
		} catch (Exception e) {
			log.error("保存Cache信息出错:" + e.getMessage());
		}
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	private IKeyGenerator keyGenerator;
	


	/**
	 * Returns the raw entry with no expiry check and no hit count.
	 */
	public CacheContent getCacheInfo(String key){
		return alives.get(key);
	}


	public IKeyGenerator getKeyGenerator() {
		return keyGenerator;
	}


	public void setKeyGenerator(IKeyGenerator keyGenerator) {
		this.keyGenerator = keyGenerator;
	}


	private HttpUtils httpUtils;


	public HttpUtils getHttpUtils() {
		return httpUtils;
	}


	public void setHttpUtils(HttpUtils httpUtils) {
		this.httpUtils = httpUtils;
	}

	public long getTotals() {
		return totals;
	}
}
