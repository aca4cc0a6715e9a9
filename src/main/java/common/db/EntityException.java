/*
 * Exception for invalid entity metadata, such as a rejected property description, with an optional
 * cause.
 */
package common.db;

/** 
 * 实体异常
 */ 
public class EntityException extends GenericException {
	private static final long serialVersionUID = 3690758401550529586L;

	public EntityException(String message, Throwable e) {
		super(message, e);
	}

	public EntityException(String message) {
		super(message);
	}
}
