/*
 * Generic data access contract for one entity type: list by QueryParam, insert, delete, update and
 * load by primary key, each able to fail with DAOException.
 */
package common.db;

import java.io.Serializable;
import java.util.List;

/** 
 * 数据访问对象接口
 */ 
public interface IDAO<T extends IEntity> {
	public List<T>  list(QueryParam param) throws DAOException;

	public void insert(T entity) throws DAOException;

	public void delete(T entity) throws DAOException;

	public void update(T entity) throws DAOException;

	public T loadById(Serializable primaryKey) throws DAOException;
}
