/*
 * Unchecked base exception, so callers need not declare it, with a message-only constructor and a
 * message-plus-cause constructor.
 */
package common.db;

/** 
 * 通用异常基类
 */ 
public class GenericException extends RuntimeException {
	private static final long serialVersionUID = -2309472095730935170L;

	public GenericException(String message, Throwable e) {
		super(message, e);
	}

	public GenericException(String message) {
		super(message);
	}
}
