/*
 * Runs filtered, optionally paged JPQL queries for any entity class from a QueryParam. doQuery
 * sets the entity as both select and from, then takes the select and count statements the param
 * generates. It inlines string IN filters and binds the other filters and any extra named
 * parameters to both queries. It then fetches a total count when needed and applies paging. The
 * caller's QueryParam is changed in place: its select, from, totalCounts and indexPage reflect the
 * run.
 */
package common.db.jpa;

import common.db.DAOException;
import common.db.IEntity;
import common.db.QueryParam;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * JPA Util类
 */ 
public final class JpaUtil {
	protected static Log log = LogFactory.getLog(JpaUtil.class);

	public static <T extends IEntity> List<T> list(EntityManager manager, QueryParam param, Class<T> entityClass) {
		return list(manager, param, entityClass, null, null);
	}

	public static <T extends IEntity> List<T> list(EntityManager manager, QueryParam param, Class<T> entityClass,
			String[] names, Object[] values) throws DAOException {
		return doQuery(manager, param, entityClass, names, values);

	}

	@SuppressWarnings("unchecked")
	public static <T extends IEntity> List<T> doQuery(EntityManager manager, QueryParam param, Class<T> entityClass,
			String[] names, Object[] values) {
		// A null param gets a fresh QueryParam, so the counts and page index set below are not
		// visible to the caller.
		if (param == null)
			param = new QueryParam();
		param.setSelect("entity");
		// Uses the fully qualified class name, e.g. class a.b.Foo gives the from entry a.b.Foo
		// entity.
		param.addFrom(entityClass.getName()+" entity");
		
		String sqlSelect = param.getQuerySQL();
		String sqlCount = param.getQueryCountSQL();
		for (int i = 0; (param.getFilters() != null) && (i < param.getFilters().size()); i++) {
			QueryParam.QueryFilter filter = param.getFilters().get(i);
			QueryParam.FilterType filterType = filter.type;
			Object filterValue = filter.value;
			// A string IN value is pasted in as text, e.g. filter 2 with value 1,2,3 turns :param2
			// into (1,2,3); the binding loop below skips such filters.
			if ((QueryParam.FilterType.IN == filterType) && ((filterValue instanceof String))) {
				sqlSelect = sqlSelect.replaceAll(":param" + i, "(" + filterValue + ")");
				sqlCount = sqlCount.replaceAll(":param" + i, "(" + filterValue + ")");
			}

		}

		Query queryCount = null;
		Query querySelect = manager.createQuery(sqlSelect);
		// Marks the query cacheable for Hibernate's query cache; a JPA provider ignores hints it
		// does not recognise.
		querySelect.setHint("org.hibernate.cacheable", Boolean.TRUE);

		// The count query runs only when no positive total is known and a page size is set; with
		// pageSize 0 the total is instead taken from the result size at the end.
		boolean needCount = param.getTotalCounts() <= 0;
		if (param.getPageSize() == 0)
			needCount = false;
		if (needCount) {
			queryCount = manager.createQuery(sqlCount);
			queryCount.setHint("org.hibernate.cacheable", Boolean.TRUE);
		}

		for (int i = 0; (param.getFilters() != null) && (i < param.getFilters().size()); i++) {
		  QueryParam.QueryFilter filter = param.getFilters().get(i);
		  QueryParam.FilterType filterType = filter.type;
			Object filterValue = filter.value;
			if (QueryParam.FilterType.LIKE == filterType) {
			  String strValue = (String) filterValue;
				// Values without wildcards match anywhere: abc binds as %abc%, while ab% is bound
				// unchanged. A non-string LIKE value fails the cast.
				if ((strValue.indexOf("%") < 0) && (strValue.indexOf("?") < 0)) {
					querySelect.setParameter("param" + i, "%" + strValue + "%");
					if (queryCount != null)
						queryCount.setParameter("param" + i, "%" + strValue + "%");
				} else {
					querySelect.setParameter("param" + i, strValue);
					if (queryCount != null)
						queryCount.setParameter("param" + i, strValue);
				}
			} else if (QueryParam.FilterType.IN != filterType) {
				querySelect.setParameter("param" + i, filterValue);
				if (queryCount != null)
					queryCount.setParameter("param" + i, filterValue);
			}
		}

		// Extra named parameters are bound only when both arrays are present and of equal length;
		// otherwise they are silently ignored.
		if ((names != null) && (values != null) && (names.length == values.length)) {
			for (int i = 0; i < names.length; i++) {
				querySelect.setParameter(names[i], values[i]);
				if (queryCount != null)
					queryCount.setParameter(names[i], values[i]);
			}
		}

		log.debug("SQLSelect =" + sqlSelect);
		log.debug("SQLCount=" + sqlCount);
		if (queryCount != null) {
			// A JPQL count returns a Long, narrowed here to int.
			int totalCounts = ((Long) queryCount.getSingleResult()).intValue();
			log.debug("Total Counts=" + totalCounts);
			param.setTotalCounts(totalCounts);
		}

		// A page that starts past the total falls back to the first page, e.g. indexPage 5 with
		// pageSize 10 and 30 rows gives 50 > 30, so indexPage becomes 0.
		if (param.getIndexPage() * param.getPageSize() > param.getTotalCounts()) {
			log.debug("exceed all page data.indexPage=" + param.getIndexPage() + " pageSize=" + param.getPageSize()
					+ " reset indexPage=0");
			param.setIndexPage(0);
		}
		if (param.isNeedPage()) {
			log.debug("set page info. IndexPage=" + param.getIndexPage() + " pageSize=" + param.getPageSize());
			querySelect.setMaxResults(param.getPageSize());
			// indexPage is zero-based: page 2 with page size 10 starts at row 20.
			querySelect.setFirstResult(param.getIndexPage() * param.getPageSize());
		}

		List<T> result = querySelect.getResultList();
		// With no page size the whole result is loaded, so its size is the total.
		if (param.getPageSize() == 0) {
			param.setTotalCounts(result.size());
		}
		return result;
	}
}
