/*
 * Base for body tags that makes each subclass supply its own logger.
 */
package common.web;

import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;

/** 
 * 标签基类
 */ 
public abstract class GenericTag extends BodyTagSupport {
	public abstract Log getLog();
}
