/*
 * Query-specific DAOException carrying a message and, optionally, the underlying cause.
 */
package common.db;

public class QueryException extends DAOException {
	public QueryException(String message, Throwable e) {
		super(message, e);
	}

	public QueryException(String message) {
		super(message);
	}
}
