/*
 * Lazily creates one process-wide Spring application context from classpath XML files and hands
 * out beans from it. getInstance builds the singleton loader on its first call, then builds the
 * context whenever none exists yet. getBean goes through the same path, so the first bean lookup
 * triggers loading. The context is static and shared by all callers; it logs its startup time and,
 * on close, how long it lived.
 */
package common.spring;

import common.util.ValidateUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.Assert;

/** 
 * Spring容器加载类
 */ 
public class SpringLoader {

	private static final Log log = LogFactory.getLog(SpringLoader.class);

	private static SpringLoader _instance;
	private static SimpleClassPathXmlApplicationContext applicationContext;
	private long startTime;
	/**
	 * The classpath*: prefix gathers every matching spring*.xml from all classpath roots.
	 */
	private String configPattern = "classpath*:spring*.xml";

	private SpringLoader(String pattern) {
		log.info("create instance of springloader");
		if (!ValidateUtil.isNull(pattern))
			this.configPattern = pattern;
	}

	public static SpringLoader getInstance() {
		return getInstance(null);
	}

	/**
	 * Synchronized so that concurrent first calls create only one loader and one context. The
	 * pattern matters only when the loader is first created; later patterns are ignored. If an
	 * earlier context creation failed, the field is still null and this call retries.
	 */
	public static synchronized SpringLoader getInstance(String pattern) {
		if (_instance == null) {
			log.debug("new instantce");
			_instance = new SpringLoader(pattern);
		}
		if (applicationContext == null) {
			log.debug("initApplicationContext");
			_instance.initApplicationContext();
		}
		return _instance;
	}

	private void initApplicationContext() {
		// Precondition: this runs only while no context exists.
		Assert.isTrue(applicationContext == null);
		log.info("Initializing Spring root ApplicationContext");
		// startTime first times the refresh, then is reset so that onClose reports the context's
		// lifetime.
		this.startTime = System.currentTimeMillis();
		try {
			applicationContext = new SimpleClassPathXmlApplicationContext(configPattern);

			// Closes the context when the JVM shuts down, which also runs onClose.
			applicationContext.registerShutdownHook();

			long elapsedTime = System.currentTimeMillis() - this.startTime;
			log.info("ApplicationContext: initialization completed in " + elapsedTime + " ms");

			this.startTime = System.currentTimeMillis();
		} catch (RuntimeException ex) {
			log.error("Context initialization failed", ex);
			throw ex;
		} catch (Error err) {
			log.error("Context initialization failed", err);
			throw err;
		}
	}

	/**
	 * Non-static so that onClose can read the enclosing loader's startTime.
	 */
	private class SimpleClassPathXmlApplicationContext extends ClassPathXmlApplicationContext {
		public SimpleClassPathXmlApplicationContext(String configLocation) throws BeansException {
			// true refreshes the context at once; null means no parent context.
			super(new String[] { configLocation }, true, null);
		}

		public SimpleClassPathXmlApplicationContext(String[] configLocations) throws BeansException {
			super(configLocations, true, null);
		}

		@Override
		public void onClose() {
			super.onClose();
			long ms = System.currentTimeMillis() - startTime;
			log.info("ApplicationContext closed. ApplicationContext survived " + ms + " ms");
		}

		public String getDisplayName() {
			return "SpringLoader.SimpleClassPathXmlApplicationContext";
		}
	}

	public static Object getBean(String name) throws BeansException {
		SpringLoader loader = getInstance();
		return loader.getApplicationContext().getBean(name);
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public void closeApplicationContext() {
		if (applicationContext != null)
			applicationContext.close();
	}
}
