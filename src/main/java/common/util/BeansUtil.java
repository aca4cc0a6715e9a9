/*
 * Looks up Spring beans by name, either from the SpringLoader context or from the web application
 * context bound to a ServletContext. A lookup failure becomes a logged error and a null result
 * instead of an exception, so callers must check for null.
 */
package common.util;

import common.spring.SpringLoader;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/** 
 * Spring Bean获取工具类，取不到时返回null
 */ 
public final class BeansUtil {
	private static final Log log = LogFactory.getLog(BeansUtil.class);

	public static Object getBean(String name) {
		try {
			return SpringLoader.getBean(name);
		} catch (BeansException e) {
			// Only the exception message is logged, not the stack trace.
			log.error("can't load bean " + name + " from SpringLoader: " + e.getMessage());
			return null;
		}
	}

	public static Object getBean(ServletContext servletContext, String name) {
		WebApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(servletContext);
		// When no web context is registered on this ServletContext, null is returned without any
		// log entry.
		if (context == null)
			return null;
		try {
			return context.getBean(name);
		} catch (BeansException e) {
			log.error("can't load bean " + name + " from WebApplicationContext: " + e.getMessage());
			return null;
		}
	}
}
