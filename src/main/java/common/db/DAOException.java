/*
 * Unchecked exception for data-access failures; both constructors pass straight to
 * GenericException, optionally keeping the underlying cause.
 */
package common.db;

/** 
 * 数据访问异常
 */ 
public class DAOException extends GenericException {
	private static final long serialVersionUID = 6571329498023760135L;

	public DAOException(String message, Throwable e) {
		super(message, e);
	}

	public DAOException(String message) {
		super(message);
	}
}
