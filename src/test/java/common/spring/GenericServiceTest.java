/*
 * Exercises GenericService through ArticleService without explicit transactions, so each service
 * call must handle its own. The tests cover the SpringLoader singleton, create/update/load/delete
 * with timestamps, id generation, toString and JSON rendering, LIKE and IN filters, and paging.
 * Paging must count once and reset out-of-range pages. Titles carry per-test prefixes because rows
 * inserted by one test stay in the shared data.
 */
package common.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import common.db.QueryParam;

import net.sf.json.JSONObject;

import org.apache.openjpa.persistence.OpenJPAEntityManager;
import org.junit.Test;

import example.Article;
import example.ArticleService;

public class GenericServiceTest {
	private final ArticleService service = (ArticleService) SpringLoader.getBean("articleService");

	/**
	 * Returns the same instance that was passed to insert, so callers see fields insert filled in,
	 * such as createDate.
	 */
	private Article insert(String title) throws Exception {
		Article article = new Article();
		article.setTitle(title);
		service.insert(article);
		return article;
	}

	private QueryParam filter(QueryParam.FilterType type, Object value) {
		QueryParam param = new QueryParam();
		param.addFilter("entity.title", type, value);
		return param;
	}

	@Test
	public void springLoaderLoadsEverySpringXml() {
		// getInstance must hand back one loader, and the bean fetched by the static helper must be
		// the same singleton held in its context.
		assertSame(SpringLoader.getInstance(), SpringLoader.getInstance());
		assertSame(service, SpringLoader.getInstance().getApplicationContext().getBean("articleService"));
		assertNotNull(SpringLoader.getBean("cacheProvider"));
	}

	@Test
	public void insertUpdateLoadAndDeleteDetachedEntities() throws Exception {
		Article article = insert("svc-crud");
		assertNotNull(article.getCreateDate());

		QueryParam param = filter(QueryParam.FilterType.EQUAL, "svc-crud");
		Article listed = service.list(Article.class, param).get(0);
		// The id is read through the service's entity manager, cast to OpenJPA's type, because
		// Article has only a datastore identity.
		Object id = ((OpenJPAEntityManager) service.getEm()).getObjectId(listed);
		listed.setHits(7);
		// update returns the merged copy, and the update timestamp is checked on that copy, not on
		// the instance passed in.
		Article merged = service.update(listed);
		assertNotNull(merged.getUpdateDate());

		Article loaded = service.loadById(Article.class, (java.io.Serializable) id);
		assertEquals(Integer.valueOf(7), loaded.getHits());
		service.delete(loaded);
		assertTrue(service.list(Article.class, filter(QueryParam.FilterType.EQUAL, "svc-crud")).isEmpty());
	}

	@Test
	public void generatesIds() throws Exception {
		Object first = service.getGenerateId(Article.class);
		Object second = service.getGenerateId(Article.class);
		assertNotNull(first);
		// Two successive calls must not yield equal ids.
		assertFalse(first.equals(second));
	}

	@Test
	public void rendersAPersistedEntity() throws Exception {
		insert("svc-render");
		Article article = service.list(Article.class, filter(QueryParam.FilterType.EQUAL, "svc-render")).get(0);
		assertTrue(article.toString(), article.toString().contains("title=svc-render"));
		JSONObject json = JSONObject.fromObject(article.toJSON());
		assertEquals("svc-render", json.getString("title"));
		assertTrue(json.has("createDate"));
		// hits was never set on this row; the expected JSON leaves it out, while createDate,
		// filled on insert, appears.
		assertFalse(json.has("hits"));
	}

	@Test
	public void filtersByLikeAndIn() throws Exception {
		insert("svc-like-apple");
		insert("svc-like-grape");
		insert("old-svc-like-pear");
		// A LIKE value without % is expected to be wrapped as %value%, so "svc-like" also matches
		// "old-svc-like-pear" (3 rows); a value with % is used as given and matches only the two
		// prefixed titles.
		assertEquals("wrapped in %...%", 3, service.list(Article.class, filter(QueryParam.FilterType.LIKE, "svc-like")).size());
		assertEquals("used as given", 2, service.list(Article.class, filter(QueryParam.FilterType.LIKE, "svc-like-%")).size());
		// IN takes a ready-made quoted, comma-separated list; "none" matches nothing, leaving 2
		// rows.
		assertEquals(2, service.list(Article.class,
				filter(QueryParam.FilterType.IN, "'svc-like-apple','old-svc-like-pear','none'")).size());
	}

	@Test
	public void pagesCountOnceAndResetAPageBeyondTheEnd() throws Exception {
		for (int i = 0; i < 5; i++)
			insert("svc-page-" + i);
		// Five titles at page size 2: index 2 is the third page, holding only the fifth row, so
		// indexPage is zero-based.
		QueryParam param = filter(QueryParam.FilterType.LIKE, "svc-page-");
		param.setPageSize(2);
		param.setIndexPage(2);
		assertEquals(1, service.list(Article.class, param).size());
		assertEquals(5, param.getTotalCounts());

		// A sixth row is added, but totalCounts is already set, so the service keeps the stored 5
		// instead of counting again.
		insert("svc-page-5");
		param.setIndexPage(1);
		assertEquals(2, service.list(Article.class, param).size());
		assertEquals("kept, not counted again", 5, param.getTotalCounts());

		// Page 9 would start at row 18, beyond the known total of 5, so the service resets
		// indexPage to 0 and returns the first two rows.
		param.setIndexPage(9);
		assertEquals(2, service.list(Article.class, param).size());
		assertEquals(0, param.getIndexPage());

		// A fresh param has no page size, so all six rows come back and totalCounts is still
		// filled in.
		QueryParam all = filter(QueryParam.FilterType.LIKE, "svc-page-");
		assertEquals(6, service.list(Article.class, all).size());
		assertEquals(6, all.getTotalCounts());
	}
}
