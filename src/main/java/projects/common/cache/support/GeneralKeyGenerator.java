package projects.common.cache.support;

import common.util.ValidateUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import projects.common.cache.CacheContent;
import projects.common.cache.IKeyGenerator;

public class GeneralKeyGenerator implements IKeyGenerator{

	private static Log log=LogFactory.getLog(GeneralKeyGenerator.class);
	
	/**
	 * Keys are literal keys or regular expressions compared against the key up to its first '?';
	 * values use the comma format described in newCacheContent.
	 */
	private Map<String,String> configs=Collections.synchronizedMap(new HashMap<String,String>());
	
	//默认cache有效时间为20分钟
	private int defaultCacheTime=1200;
	
	private String defaultCacheGroup="default";
	
	public CacheContent newCacheContent(String key) throws Exception {
		log.debug("newCacheContent for key="+key);
		CacheContent ret=new CacheContent();
		ret.setKey(key);
		ret.setCacheTime(defaultCacheTime);
		ret.setCacheGroup(defaultCacheGroup);
		// A URL key starts in group "url", but the parameters and config below can still change
		// it.
		if(key.startsWith("http://")){
			ret.setType(CacheContent.CacheType.url);
			ret.setCacheGroup("url");
		}
		else
			ret.setType(CacheContent.CacheType.block);
		//读取key中的_group_、_type_、_time_、_replace_参数
		String groupRegx="(.*)_group_=(\\w+)(.*)";
		String typeRegx="(.*)_type_=(\\w+)(.*)";
		String timeRegx="(.*)_time_=(\\w+)(.*)";
		String replaceRegx="(.*)_replace_=(\\w+)(.*)";
		if(key.matches(groupRegx)){
			ret.setCacheGroup(key.replaceAll(groupRegx, "$2"));
		}
		if(key.matches(typeRegx)){
			String type=key.replaceAll(typeRegx, "$2");
			if("url".equals(type))
				ret.setType(CacheContent.CacheType.url);
			if("block".equals(type))
				ret.setType(CacheContent.CacheType.block);
		}
		if(key.matches(timeRegx)){
			String time=key.replaceAll(timeRegx, "$2");
			// A non-numeric _time_ value is ignored and the earlier time stays.
			if(ValidateUtil.isInt(time)){
				ret.setCacheTime(Integer.parseInt(time));
			}
		}
		if(key.matches(replaceRegx)){
			String replace=key.replaceAll(replaceRegx, "$2");
			if(!ValidateUtil.isNull(replace)){
				ret.setKey(replace);
			}
		}
		String configKey=key;
		String matchKey=null;
		if(configKey.indexOf("?")>0)
			configKey=configKey.substring(0,configKey.indexOf("?"));
		log.debug("look config for configKey="+configKey);
		//查找与configKey相同或作为正则匹配的配置项，配置格式: 时间,分组,类型,替换key
		Iterator<String> iterator=configs.keySet().iterator();
		while(iterator.hasNext()){
			String t=iterator.next();
			// Each entry is tried as a literal and as a regex; when several match, the map's
			// iteration order decides.
			if(t.equals(configKey)||configKey.matches(t)){
				matchKey=t;
				break;
			}
		}
		if(matchKey!=null){
			try {
				// Example "600,news_%s,block" gives time 600, group "news_url" if the group so far
				// was "url", and type block; String.split drops trailing empty fields, so "600,,"
				// has length 1.
				String[] temp=configs.get(matchKey).split(",");
				if(temp!=null){
					if(temp.length>=1&&ValidateUtil.isInt(temp[0])){
						log.debug("parse cacheTime="+Integer.parseInt(temp[0]));
						ret.setCacheTime(Integer.parseInt(temp[0]));
					}
					if(temp.length>=2&&!ValidateUtil.isNull(temp[1])){
						ret.setCacheGroup(String.format(temp[1], ret.getCacheGroup()));
					}
					if(temp.length>=3&&!ValidateUtil.isNull(temp[2])){
						log.debug("parse cacheType="+temp[2]);
						if("url".equalsIgnoreCase(temp[2]))
							ret.setType(CacheContent.CacheType.url);
						if("block".equalsIgnoreCase(temp[2]))
							ret.setType(CacheContent.CacheType.block);
					}
					if(temp.length>=4&&!ValidateUtil.isNull(temp[3])){
						log.debug("parse replace key="+temp[3]);
						// Substitutes within the current key, which may already be the _replace_
						// value; if it no longer contains configKey, nothing changes.
						String newKey=ret.getKey().replace(configKey, temp[3]);
						ret.setKey(newKey);
					}
				}
			} catch (Exception e) {
				// A failure keeps the fields already set and is only logged.
				log.debug("parse error="+e.getMessage()+",config="+configs.get(matchKey));
			}
		}
		log.debug("return cacheContent="+ret);
		return ret;
	}

	public int getDefaultCacheTime() {
		return defaultCacheTime;
	}

	public void setDefaultCacheTime(int defaultCacheTime) {
		this.defaultCacheTime = defaultCacheTime;
	}

	public String getDefaultCacheGroup() {
		return defaultCacheGroup;
	}

	public void setDefaultCacheGroup(String defaultCacheGroup) {
		this.defaultCacheGroup = defaultCacheGroup;
	}

	public Map<String, String> getConfigs() {
		return configs;
	}
	public void setConfigs(Map<String, String> configs) {
		this.configs = configs;
	}

}
