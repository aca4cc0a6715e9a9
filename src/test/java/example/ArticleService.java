package example;

import common.spring.GenericService;

/** 
 * 示例服务
 */ 
public class ArticleService extends GenericService {
}
