/*
 * Checks Criteria's SQL through a context holding only GeliOrm and SpringCtxUtils, BaseDao helpers
 * on a DAO made outside Spring, and that Executor runs every submitted task.
 */
package cn.melneria.quickproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.ralberex.dao.GeliOrm;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import cn.melneria.quickproject.util.Criteria;
import cn.melneria.quickproject.util.Executor;
import cn.melneria.quickproject.util.SpringCtxUtils;

/** The rules that need no database. */
public class RulesTest {

	@Test
	public void criteriaMapsFieldsToColumnsThroughTheOrm() {
		// Criteria reaches GeliOrm through SpringCtxUtils, so both must be in the context.
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(GeliOrm.class, SpringCtxUtils.class);
		Criteria criteria = new Criteria().addEq("authorId", 7L).addEq("title", "t").addEq("unknown", 1);
		// The unknown field falls back to the key column, and parameters keep the order of addEq.
		assertEquals(" and author_id = ? and title = ? and article_id = ?", criteria.toSql(Article.class));
		criteria.setOrderBy("hits desc");
		assertEquals(" and author_id = ? and title = ? and article_id = ? order by hits desc", criteria.toSql(Article.class));
		// toCountSql leaves out the order by.
		assertEquals(" and author_id = ? and title = ? and article_id = ?", criteria.toCountSql(Article.class));
		assertArrayEquals(new Object[] { 7L, "t", 1 }, criteria.getParameters(Article.class));
		assertEquals(1, criteria.getPageNo());
		ctx.close();
	}

	@Test
	public void toCountSqlSwapsThePlainSelectList() {
		ArticleDao dao = new ArticleDao();
		// A plain select list becomes count(1) with lowercase keywords; a function select list is
		// left as is; null gives an empty string.
		assertEquals("select count(1) from t where a=1", dao.toCountSql("SELECT id, name FROM t WHERE a=1"));
		assertEquals("select max(id) from t", dao.toCountSql("select max(id) from t"));
		assertEquals("", dao.toCountSql(null));
	}

	@Test
	public void orderDirectionIsDescOnlyForDesc() {
		ArticleDao dao = new ArticleDao();
		// Only desc, in any case, gives desc; anything else, null included, gives asc.
		assertEquals("desc", dao.orderDirection("DeSc"));
		assertEquals("asc", dao.orderDirection("down"));
		assertEquals("asc", dao.orderDirection(null));
	}

	@Test
	public void executorRunsTheTasksItIsGiven() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(3);
		for (int i = 0; i < 3; i++) {
			Executor.execute(done::countDown);
		}
		// The latch reaches zero only after all three tasks ran; the five-second cap makes a lost
		// task fail the test.
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}
}
