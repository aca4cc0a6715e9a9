/*
 * Service-layer failure built on ServletException, wrapping either a causing exception or a plain
 * message.
 */
package common.spring;

import javax.servlet.ServletException;

/** 
 * 服务功能异常
 */ 
public class ServiceException extends ServletException {
	public ServiceException(Exception e) {
		super(e);
	}

	public ServiceException(String message) {
		super(message);
	}
}
