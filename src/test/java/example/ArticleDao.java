package example;

import common.db.jpa.GenericJpaDao;

/** 
 * 示例数据访问对象
 */ 
public class ArticleDao extends GenericJpaDao<Article> {
}
