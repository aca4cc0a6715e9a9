/*
 * Holds one cached entry: its key, payload, group, type, lifetime in seconds and hit and miss
 * counters. Expiry is derived from lastModified plus cacheTime, and setContent records the byte
 * length of String payloads so providers can keep a running size total. The class is Serializable
 * so entries can be written to disk, and toString leaves out the payload.
 */
package projects.common.cache;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

public class CacheContent implements Serializable {
	protected String key;

    public enum CacheType {
		block,
		url;
	}
	
	/**
	 * Lifetime in seconds, defaulting to 3600 (one hour); constructors that take no cacheSeconds
	 * keep this value.
	 */
	protected int cacheTime = 60*60;//s
	
	protected String cacheGroup="default";
	
	protected Object content;
	protected CacheType type;
	public CacheContent() {
		super();
	}
	protected long length;

	public CacheContent(String key, Object content) {
		super();
		this.key = key;
		setContent(content);
	}
	
	

	public CacheContent(String key, Object content, String group) {
		super();
		this.key = key;
		setContent(content);
		this.cacheGroup = group;
	}
	
	protected String contentType;
	
	
	public CacheContent(String key, Object content, int cacheSeconds) {
		super();
		this.key = key;
		setContent(content);
		this.cacheTime = cacheSeconds;
		
	}
	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}
	/**
	 * @param contentType the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	/**
	 * Set to the current time in milliseconds when the object is built; expiry counts from it, so
	 * setLastModified moves the expiry as well.
	 */
	protected long lastModified = System.currentTimeMillis();
	
	/**
	 * @param lastModified the lastModified to set
	 */
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * @return the lastModified
	 */
	public long getLastModified() {
		return lastModified;
	}

	public float getHitRate(){
		// With no hits and no misses the float division is 0/0 and gives NaN; with 3 hits and 1
		// miss it gives 0.75.
		return hitCount *1.0f/(hitCount + missCount);
	}
	
	

	public void addMissCount(){
		missCount++;
	}
	
	public void addHitCount(){
		hitCount++;
	}
	
	//过期终止时间。毫秒
	public long getExpired(){
		// Multiplying by a long keeps the seconds-to-milliseconds step out of int range; e.g.
		// lastModified 1000 and cacheTime 3600 give 3601000.
		return lastModified + cacheTime * 1000L;
	}
	
	public Date getExpiredTime(){
		return new Date(lastModified + cacheTime * 1000L);
	}
	
	public String toString(){
		return ReflectionToStringBuilder.toStringExclude(this, new String[]{"content"});
	}
	
	protected int hitCount=0;
	
	protected int missCount=0;
	
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}


	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {		
		this.content = content;
		if (content instanceof String) {
			// Length counts bytes in the platform default charset, not characters; a non-String
			// payload leaves length as it was (0 on a new object).
			length = ((String)content).getBytes().length;
		}
	}

	public int getHitCount() {
		return hitCount;
	}
	public void setHitCount(int hitCount) {
		this.hitCount = hitCount;
	}
	public int getMissCount() {
		return missCount;
	}
	public void setMissCount(int missCount) {
		this.missCount = missCount;
	}
	public int getCacheTime() {
		return cacheTime;
	}
	public void setCacheTime(int cacheTime) {
		this.cacheTime = cacheTime;
	}
	public String getCacheGroup() {
		return cacheGroup;
	}
	public void setCacheGroup(String cacheGroup) {
		this.cacheGroup = cacheGroup;
	}

	public CacheType getType() {
		return type;
	}

	public void setType(CacheType type) {
		this.type = type;
	}

	/**
	 * @return the length
	 */
	public long getLength() {
		return length;
	}
	
	

}
