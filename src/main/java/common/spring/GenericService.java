/*
 * Spring-managed base service that does entity CRUD and listing directly on a container-injected
 * EntityManager. Each write joins the current transaction or starts one, rolls back on any
 * Exception, and first stamps the entity's create or update date. Reads and listing carry no
 * transaction annotation. Listing goes through JpaUtil.doQuery, and getGenerateId draws the next
 * id from OpenJPA's generator for the class.
 */
package common.spring;

import common.db.QueryParam;
import common.db.jpa.JpaEntity;
import common.db.jpa.JpaUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.openjpa.persistence.Generator;
import org.apache.openjpa.persistence.OpenJPAEntityManager;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/** 
 * JPA服务基类
 */ 
@Repository
public abstract class GenericService {
	@PersistenceContext
	protected EntityManager em;

	public EntityManager getEm() {
		return em;
	}

	public void init() {
		log.info("in init");
	}

	public void destory() {
		log.info("in destory");
	}

	protected Log log = LogFactory.getLog(getClass());

	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
	public <T extends JpaEntity> void delete(T entity) throws ServiceException {
		// remove accepts only managed instances, so a detached entity is merged first and its
		// managed copy is removed.
		em.remove(em.contains(entity) ? entity : em.merge(entity));
	}

	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
	public <T extends JpaEntity> void insert(T entity) throws ServiceException {
		entity.setCreateDate(new Date());
		em.persist(entity);
	}

	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
	public <T extends JpaEntity> T update(T entity) throws ServiceException {
		entity.setUpdateDate(new Date());
		// The returned managed copy is the one that tracks later changes; the argument stays
		// detached.
		return em.merge(entity);
	}

	public <T extends JpaEntity> T loadById(Class<T> entityClass, Serializable primaryKey) throws ServiceException {
		// find returns null when no row has that key.
		return em.find(entityClass, primaryKey);
	}

	public <T extends JpaEntity> List<T> list(Class<T> entityClass, QueryParam param) throws ServiceException {
		return JpaUtil.doQuery(em, param, entityClass, null, null);
	}
	
	public <T extends JpaEntity> Object getGenerateId(Class<T> entityClass) throws ServiceException {
		// The cast succeeds only when the manager implements OpenJPAEntityManager; otherwise a
		// ClassCastException is thrown.
		OpenJPAEntityManager jem = (OpenJPAEntityManager)getEm();
    Generator idGenerator = jem.getIdGenerator(entityClass);
    return idGenerator.next();
	}
}
