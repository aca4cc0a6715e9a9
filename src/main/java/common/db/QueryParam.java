/*
 * Collects the pieces of a JPQL-style query: a select expression, de-duplicated from entries and
 * ordered filters. It renders both a row query and a count query that share one from/where tail.
 * Each filter becomes "property op :paramN", where N is the filter's index in the list, so whoever
 * binds values must walk getFilters() in the same order. Paging state (page size, page index,
 * total count) is only stored here, and a positive page size switches paging on.
 */
package common.db;

import java.util.ArrayList;
import java.util.List;

/** 
 * 查询参数：查询语句的select、from、过滤条件及分页信息
 */ 
public class QueryParam {
	public enum FilterType {
		/**
		 * op is the literal operator text placed between the property and its named placeholder;
		 * values are never inlined into the SQL.
		 */
		EQUAL("="), LIKE("like"), IN("in");
		private final String op;
		private FilterType(String op) {
			this.op = op;
		}
	}

	public static class QueryFilter {
		public final String property;
		public FilterType type;
		public Object value;

		public QueryFilter(String property, FilterType type, Object value) {
			this.property = property;
			this.type = type;
			this.value = value;
		}
	}

	private String select;
	private List<String> froms = new ArrayList<String>();
	private List<QueryFilter> filters = new ArrayList<QueryFilter>();
	private int totalCounts;
	private int pageSize;
	private int indexPage;

	public void setSelect(String select) {
		this.select = select;
	}

	public void addFrom(String from) {
		// Duplicate from entries are skipped so the same source is not listed twice in the from
		// clause.
		if (!froms.contains(from))
			froms.add(from);
	}

	public void addFilter(String property, FilterType type, Object value) {
		filters.add(new QueryFilter(property, type, value));
	}

	public List<QueryFilter> getFilters() {
		return filters;
	}

	public String getQuerySQL() {
		return "select " + select + getFromWhere();
	}

	public String getQueryCountSQL() {
		// The whole select expression is wrapped in count(...); for example, select "entity" gives
		// "select count(entity) from ...".
		return "select count(" + select + ")" + getFromWhere();
	}

	private String getFromWhere() {
		StringBuilder sql = new StringBuilder(" from ");
		for (int i = 0; i < froms.size(); i++)
			sql.append(i == 0 ? "" : ",").append(froms.get(i));
		for (int i = 0; i < filters.size(); i++) {
			QueryFilter filter = filters.get(i);
			// Trace: filters title EQUAL and hits IN give " where title = :param0 and hits in
			// :param1"; with no filters there is no where clause at all.
			sql.append(i == 0 ? " where " : " and ").append(filter.property).append(" ").append(filter.type.op)
					.append(" :param").append(i);
		}
		return sql.toString();
	}

	public boolean isNeedPage() {
		// A page size of zero or less means paging is off and every matching row is wanted.
		return pageSize > 0;
	}

	public int getTotalCounts() {
		return totalCounts;
	}

	public void setTotalCounts(int totalCounts) {
		this.totalCounts = totalCounts;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getIndexPage() {
		return indexPage;
	}

	public void setIndexPage(int indexPage) {
		this.indexPage = indexPage;
	}
}
