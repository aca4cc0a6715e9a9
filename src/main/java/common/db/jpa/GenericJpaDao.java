/*
 * Base DAO backed by Spring's JpaTemplate that implements IDAO for one entity type. A concrete
 * subclass fixes T, and the entity class is resolved from that type argument when the DAO is
 * constructed. Insert, update, delete and load map directly to persist, merge, remove and find.
 * list runs JpaUtil.doQuery inside a template callback using the template's EntityManager.
 */
package common.db.jpa;

import common.db.DAOException;
import common.db.IDAO;
import common.db.QueryParam;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.GenericTypeResolver;
import org.springframework.orm.jpa.JpaCallback;
import org.springframework.orm.jpa.support.JpaDaoSupport;

/** 
 * JPA数据访问对象基类
 */ 
public abstract class GenericJpaDao<T extends JpaEntity> extends JpaDaoSupport implements IDAO<T> {
	/**
	 * Resolved from the concrete subclass declaration, e.g. a subclass extending
	 * GenericJpaDao<Foo> yields Foo.class; loadById and list depend on it.
	 */
	@SuppressWarnings("unchecked")
	private Class<T> entityClass = (Class<T>) GenericTypeResolver.resolveTypeArgument(getClass(), GenericJpaDao.class);
	protected Log log = LogFactory.getLog(getClass());

	public void delete(T entity) throws DAOException {
		getJpaTemplate().remove(entity);
	}

	public void insert(T entity) throws DAOException {
		getJpaTemplate().persist(entity);
	}

	public T loadById(Serializable primaryKey) throws DAOException {
		return getJpaTemplate().find(this.entityClass, primaryKey);
	}

	/**
	 * merge copies the state onto a managed instance; the passed entity itself stays detached, and
	 * the managed copy is discarded.
	 */
	public void update(T entity) throws DAOException {
		getJpaTemplate().merge(entity);
	}

	public List<T> list(final QueryParam param) throws DAOException {

		@SuppressWarnings("unchecked")
		List<T> ret = (List<T>) getJpaTemplate().execute(new JpaCallback() {
			public Object doInJpa(EntityManager manager) throws PersistenceException {
				// No named parameters are bound beyond the filters carried in param.
				return JpaUtil.doQuery(manager, param, entityClass, null, null);
			}
		});
		return ret;
	}
}
