/*
 * Serves cached HTML fragments over HTTP. init resolves an ICacheProvider bean by name and reads
 * the header lifetime in minutes. Each request builds a cache key from the `_key_` parameter plus
 * the query string, fetches the entry, and then either answers 304 or writes the String content
 * with Cache-Control, Expires and Last-Modified headers. Lookup failures are written into the page
 * body, with no HTTP error status.
 */
package projects.common.cache;

import common.util.BeansUtil;
import common.util.ValidateUtil;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheServlet extends HttpServlet{

	private static final Log log = LogFactory.getLog(CacheServlet.class);
	
	private String cacheProviderBean;
	
	/**
	 * Minutes; init raises any value below 5 to 5.
	 */
	private int cacheHeaderTime=5;//缓存头时间。分钟
	
	private ICacheProvider cacheProvider;
	
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// When the init parameter is absent or judged empty by ValidateUtil, the bean name
		// "cacheProvider" is used.
		if (ValidateUtil.isNull(config.getInitParameter("cacheProviderBean"))){
			cacheProviderBean="cacheProvider";
		}else{
			cacheProviderBean = config.getInitParameter("cacheProviderBean");
		}
		if (ValidateUtil.isInt(config.getInitParameter("cacheHeaderTime"))){
			cacheHeaderTime = Integer.parseInt(config.getInitParameter("cacheHeaderTime"));
		}
		//少于5分钟时按5分钟计
		if (cacheHeaderTime < 5)cacheHeaderTime = 5;
		// A missing bean makes init fail, so service never runs with a null provider.
		cacheProvider = (ICacheProvider)BeansUtil.getBean(cacheProviderBean);
		if (cacheProvider == null)
			throw new ServletException("无法加载缓存管理器。cacheProviderBean=" + cacheProviderBean);
	}
	
	/**
	 * The header timestamp is the entry's lastModified pushed forward by cacheHeaderTime minutes,
	 * capped at the entry's expiry; e.g. lastModified 0 with 5 minutes gives 300000, or 100000 if
	 * the entry expires at 100000.
	 */
	private long getCacheLastModified(long cacheLastModified,long cacheExpired){
		long lastModified = cacheLastModified + cacheHeaderTime * 60 * 1000;
		if(lastModified > cacheExpired)lastModified = cacheExpired;
		return lastModified;
	}

	
	
	
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html");
		response.setCharacterEncoding("GBK");
		CacheContent cache = null;
		String content = null;
		try{
			cache = loadCache(request);
			// The cast to String throws ClassCastException for other payloads, and that lands in
			// the catch below like any other lookup failure.
			if (cache == null || (content = (String)cache.getContent()) == null){
				throw new Exception("读取不到缓存");
			}
			
		}catch(Exception e){
			// The message is HTML-escaped because it can contain the request-supplied key.
			response.getWriter().write("读取缓存出错，请检查配置.错误=" + StringEscapeUtils.escapeHtml(e.getMessage()));
			response.flushBuffer();
			return;
		}
		
		long lastModified = getCacheLastModified(cache.getLastModified(),cache.getExpired());
		// HTTP dates carry whole seconds, so one second is added before comparing with the
		// millisecond timestamp; a missing header yields -1, becoming 999, which is below any real
		// timestamp.
		long clientLastModified = request.getDateHeader("If-Modified-Since") + 1000;
		//未过期，且文件并未改变。
		log.debug("clientLastModified="+clientLastModified+",lastmodified="+lastModified+",content expired="+cache.getExpired());
		// Answers 304 with no body when the client's copy is at least as new as the computed
		// timestamp.
		if (clientLastModified != -1 && clientLastModified >= lastModified) {					
			response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);		
			return;
		}
		log.debug("add header.Expires="+cacheHeaderTime*60);
		// max-age is in seconds; e.g. 5 minutes gives max-age=300.
		response.addHeader("Cache-Control", "max-age=" + cacheHeaderTime*60);
		response.addDateHeader("Expires", lastModified);
		log.debug("add header.Last-Modified=" + lastModified);
		response.addDateHeader("Last-Modified", lastModified);

		log.debug("write cache to response.cache="+cache.getClass().getName());
		response.getWriter().write(content);
		response.flushBuffer();
	}
	

	private CacheContent loadCache(HttpServletRequest request) throws Exception {
		String url = request.getParameter("_key_");
		if (ValidateUtil.isNull(url)){
			throw new Exception("_key_参数不能为空");
		}
		log.debug("url="+url);
		// The whole query string, including `_key_` itself, is appended; e.g. ?_key_=/a.jsp&p=1
		// gives the key "/a.jsp?_key_=/a.jsp&p=1".
		String key = url + (request.getQueryString()!=null?"?"+request.getQueryString():"");
		log.debug("load cache.key=" + key);
		CacheContent cache = cacheProvider.getFromCache(key);
		
		if (cache == null){
			throw new Exception("找不到缓存内容.Key=" + key);
		}
		
		return cache;
	}

}
