/*
 * JSP body tag that caches the rendered body text under `key`. doStartTag looks up the provider
 * and, on a hit, writes the cached String and skips the body; otherwise the body is buffered.
 * doAfterBody stores the buffered text as a new CacheContent that lives `time` seconds, and
 * doEndTag copies the buffer to the page unless the cache was used. The useCache flag carries the
 * hit result across these three calls, and the provider, once resolved, stays in its field for
 * later calls.
 */
package projects.common.cache;

import common.util.BeansUtil;
import common.util.ValidateUtil;
import common.web.GenericTag;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheTag extends GenericTag{
	private static final Log log = LogFactory.getLog(CacheTag.class);
	private String key;
	/**
	 * Seconds passed to setCacheTime; with the default 0 a stored entry's expiry equals its
	 * creation time.
	 */
	private int time=0;
	/**
	 * When true, the tag neither reads nor writes the cache and only passes its body through.
	 */
	private boolean noCache;
	
	private String cacheProviderBean="cacheProvider";
	
	private ICacheProvider cacheProvider;
	@Override
	public Log getLog() {
		return log;
	}
	private boolean useCache=false;
	
	/**
	 * Tries BeansUtil.getBean by name first, then through the servlet context; any exception is
	 * logged and leaves cacheProvider null, so the callers fall back to rendering the body.
	 */
	private void initCacheProvider(PageContext pageContext){
		try{
		if (cacheProvider == null){
			log.debug("load cacheProvider from springloader ");
			cacheProvider = (ICacheProvider)BeansUtil.getBean(cacheProviderBean);
		}
		if (cacheProvider == null){
			log.debug("load cacheProvider from serlvetContext ");
			cacheProvider = (ICacheProvider)BeansUtil.getBean(pageContext.getServletContext(),cacheProviderBean);
		}
		}catch(Exception e){
			log.error("CacheTag:"+e.getMessage());
		}
		log.debug("initCacheProvider=" + this.cacheProvider);
	}
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	@Override
	public int doStartTag() throws JspTagException {
		// Reset on every start because the container may reuse one tag instance across several
		// uses.
		useCache = false;
		log.debug("in doStartTag.Key=" + key + " noCache=" + noCache);
		if (noCache){
			log.debug("CacheTag:in nocache mode. cache not in active.");
			return EVAL_BODY_BUFFERED;
		}
		initCacheProvider(pageContext);
		if (!ValidateUtil.isNull(key) && !ValidateUtil.isNull(cacheProviderBean) && (cacheProvider != null)){
			try{
				CacheContent content = cacheProvider.getFromCache(key);
				if (content == null)
				{
					log.debug("CacheTag: content is null.");
					return EVAL_BODY_BUFFERED;
				}
				log.debug("use cache.");
				// The cast to String is inside the try, so a non-String payload is logged and the
				// body is rendered instead.
				this.pageContext.getOut().write((String)content.getContent());
				useCache = true;
				// SKIP_BODY means the body is not evaluated and doAfterBody does not run for this
				// hit.
				return SKIP_BODY;
			}catch(Exception e){
				log.error("CacheTag:"+e.getMessage());
				return EVAL_BODY_BUFFERED;
			}
		}
		
		log.error("CacheTag:can't load cacheProvider. Key=" + key + ".CacheProviderBean=" + cacheProviderBean);

		return EVAL_BODY_BUFFERED;
	}
	public int doAfterBody() throws JspTagException {
    	BodyContent body = this.getBodyContent();
    	String content="";
    	// getBodyContent can be null, for instance for an empty body; nothing is cached then.
    	if (body == null){
    		log.error("CacheTag: body is null. need't cache");
    		return SKIP_BODY;
    	}
    	content = body.getString();
    	log.debug("in doAfterBody.bodyContent=" + content);
    	
    	if (noCache){
			log.debug("CacheTag:in noCache mode. cache not in active.put into cache");
			return SKIP_BODY;
		}
		if (useCache){
			log.debug("CacheTag:cache used.return.");
			return SKIP_BODY;
		}
		initCacheProvider(pageContext);
		if (!ValidateUtil.isNull(key) && !ValidateUtil.isNull(cacheProviderBean) && (cacheProvider != null)){
			try{
			CacheContent cache = new CacheContent();
			cache.setKey(key);
			// The entry starts with one miss, since it is only created after a failed lookup.
			cache.addMissCount();
			cache.setContent(content);
			cache.setCacheTime(time);
			// The entry's lastModified is its construction time, so it expires `time` seconds from
			// now.
			cacheProvider.putIntoCache(key, cache);
			}catch(Exception e){
				log.error("CacheTag:" + e.getMessage());
			}
			return SKIP_BODY;
		}
		log.error("CacheTag:can't load cache content Key=" + key + ".CacheProviderBean=" + cacheProviderBean);
		return SKIP_BODY;
    }
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
	 */
	@Override
	public int doEndTag() throws JspTagException {
		log.debug("in doEndTag");
		if (useCache){
			log.debug("use cache return.");
			return EVAL_PAGE;
		}
		// Copies the buffered body into the enclosing writer, which is needed in both the miss and
		// noCache paths for the body to appear; a null bodyContent throws here and is only logged.
		try{
			
			if (pageContext.getOut() != null)
				this.bodyContent.writeOut(pageContext.getOut());
			
		}catch(Exception e){
			log.error("CacheTag:" + e.getMessage());
		}
		return EVAL_PAGE;
	}
	public String getKey() {
		return key;
	}
	
	public boolean isNoCache() {
		return noCache;
	}
	public void setNoCache(boolean noCache) {
		this.noCache = noCache;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getCacheProviderBean() {
		return cacheProviderBean;
	}
	public void setCacheProviderBean(String cacheProviderBean) {
		this.cacheProviderBean = cacheProviderBean;
	}
	public ICacheProvider getCacheProvider() {
		return cacheProvider;
	}
	public void setCacheProvider(ICacheProvider cacheProvider) {
		this.cacheProvider = cacheProvider;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public boolean isUseCache() {
		return useCache;
	}
	
	
}
