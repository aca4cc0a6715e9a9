/*
 * Command-line demo that inserts each argument after the first as an Article whose hit count is
 * its argument position. It then lists titles matching the first argument with LIKE, two per page,
 * printing each property's print name and value plus the JSON form. With no arguments it inserts
 * nothing and filters on "%".
 */
package example;

import common.db.EntityDescription;
import common.db.QueryParam;
import common.spring.SpringLoader;

import java.util.List;

/** 
 * 库的示例：Example <like过滤值> <标题>... 插入标题，按like过滤分页列出
 */ 
public class Example {
	public static void main(String[] args) throws Exception {
		SpringLoader loader = SpringLoader.getInstance();
		ArticleService service = (ArticleService) SpringLoader.getBean("articleService");
		for (int i = 1; i < args.length; i++) {
			Article article = new Article();
			article.setTitle(args[i]);
			article.setHits(i);
			service.insert(article);
		}
		QueryParam param = new QueryParam();
		param.addFilter("entity.title", QueryParam.FilterType.LIKE, args.length > 0 ? args[0] : "%");
		param.setPageSize(2);
		// The first list call fills totalCounts, which the loop condition relies on; with 5
		// matches pages 0, 1 and 2 print, then 3 * 2 = 6 ends the loop.
		do {
			List<Article> page = service.list(Article.class, param);
			System.out.println("page " + param.getIndexPage() + " of " + param.getTotalCounts() + " matching:");
			for (Article article : page) {
				EntityDescription desc = article.getDesc();
				StringBuilder line = new StringBuilder();
				for (String property : desc.getProperties())
					line.append(desc.getPrintName(property)).append("=").append(desc.getValue(property, article)).append(" ");
				System.out.println("  " + line + article.toJSON());
			}
			param.setIndexPage(param.getIndexPage() + 1);
		} while (param.getIndexPage() * param.getPageSize() < param.getTotalCounts());
		// Closes the Spring context so the resources it holds are released before exit.
		loader.closeApplicationContext();
	}
}
