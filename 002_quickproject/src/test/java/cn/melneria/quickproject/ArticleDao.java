/*
 * BaseDao bound to Article, registered as a bean in BaseDaoTest.
 */
package cn.melneria.quickproject;

import cn.melneria.quickproject.dao.BaseDao;

public class ArticleDao extends BaseDao<Article> {

	public ArticleDao() {
		super(Article.class);
	}
}
