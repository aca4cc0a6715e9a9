/*
 * Runs the Article DAO through a full lifecycle against the Spring-configured JPA setup. Each step
 * is wrapped in its own TransactionTemplate transaction, so changes commit between steps. The
 * insert step captures the datastore identity from OpenJPA, because Article has no id field, and
 * later steps use it to load, update and delete.
 */
package common.db.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import common.db.QueryParam;
import common.spring.SpringLoader;

import java.io.Serializable;

import org.apache.openjpa.persistence.OpenJPAPersistence;
import org.junit.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

import example.Article;
import example.ArticleDao;

public class GenericJpaDaoTest {
	private final ArticleDao dao = (ArticleDao) SpringLoader.getBean("articleDao");
	private final TransactionTemplate tx = new TransactionTemplate(
			(PlatformTransactionManager) SpringLoader.getBean("transactionManager"));

	@Test
	public void insertListUpdateLoadAndDeleteInATransaction() {
		final Article article = new Article();
		article.setTitle("dao-one");
		final Serializable id = tx.execute(new TransactionCallback<Serializable>() {
			public Serializable doInTransaction(TransactionStatus status) {
				dao.insert(article);
				// Article uses @DataStoreId, so the identity lives only in the entity manager; it
				// is read inside the transaction while the entity is still managed.
				return (Serializable) OpenJPAPersistence.getEntityManager(article).getObjectId(article);
			}
		});
		final QueryParam param = new QueryParam();
		// The "entity." prefix must match the alias the DAO gives the queried type in its select.
		param.addFilter("entity.title", QueryParam.FilterType.EQUAL, "dao-one");
		tx.execute(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				Article listed = dao.list(param).get(0);
				listed.setHits(4);
				// The hit count is changed on the listed instance and saved through update, then
				// checked from a separate transaction below.
				dao.update(listed);
				return null;
			}
		});
		tx.execute(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				Article loaded = dao.loadById(id);
				assertEquals(Integer.valueOf(4), loaded.getHits());
				dao.delete(loaded);
				return null;
			}
		});
		// After the delete, loading by the same id in a fresh transaction must return null rather
		// than throw.
		assertNull(tx.execute(new TransactionCallback<Article>() {
			public Article doInTransaction(TransactionStatus status) {
				return dao.loadById(id);
			}
		}));
	}
}
