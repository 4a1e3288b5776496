/*
 * BaseService over Article, given the ArticleDao class to look up its DAO.
 */
package cn.melneria.quickproject;

import cn.melneria.quickproject.service.BaseService;

public class ArticleService extends BaseService<Article, ArticleDao> {

	public ArticleService() {
		super(ArticleDao.class);
	}
}
