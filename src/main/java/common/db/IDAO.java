package common.db;

import java.io.Serializable;
import java.util.List;

/** 
 * 数据访问对象接口
 */ 
public abstract interface IDAO<T extends IEntity> {
	public abstract List<T>  list(QueryParam param) throws DAOException;

	public abstract void insert(T entity) throws DAOException;

	public abstract void delete(T entity) throws DAOException;

	public abstract void update(T entity) throws DAOException;

	public abstract T loadById(Serializable primaryKey) throws DAOException;
}
