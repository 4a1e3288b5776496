/*
 * Runs against a real MariaDB table that joinContext creates if absent and emptyTable clears
 * before each test, so each test sees only its own rows. The context must hold SpringCtxUtils for
 * Criteria and BaseService lookups. Tests keep rows apart by author id and compare results as
 * lists of titles.
 */
package cn.melneria.quickproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ralberex.dao.GeliDao;
import org.ralberex.dao.GeliOrm;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import cn.melneria.quickproject.util.Criteria;
import cn.melneria.quickproject.util.Pager;
import cn.melneria.quickproject.util.SpringCtxUtils;

/**
 * The BaseDao and BaseService jobs on MariaDB. Calls go through ArticleService, which finds
 * ArticleDao through SpringCtxUtils, except those that BaseService does not offer.
 * Settings: db.url, db.user, db.password (or DB_URL, DB_USER, DB_PASSWORD).
 */
public class BaseDaoTest {

	static AnnotationConfigApplicationContext ctx;
	static ArticleDao dao;
	static ArticleService service;
	static JdbcTemplate jdbc;

	static String setting(String name, String def) {
		// For db.url the system property wins, then env DB_URL, then the default.
		String env = System.getenv(name.toUpperCase().replace('.', '_'));
		return System.getProperty(name, env != null ? env : def);
	}

	@BeforeClass
	public static void joinContext() {
		DataSource dataSource = new DriverManagerDataSource(setting("db.url", "jdbc:mariadb://localhost:3306/quickproject"),
				setting("db.user", "quickproject"), setting("db.password", "quickproject"));
		ctx = new AnnotationConfigApplicationContext();
		ctx.registerBean(DataSource.class, () -> dataSource);
		ctx.register(GeliOrm.class, GeliDao.class, SpringCtxUtils.class, ArticleDao.class, ArticleService.class);
		ctx.refresh();
		dao = ctx.getBean(ArticleDao.class);
		service = ctx.getBean(ArticleService.class);
		jdbc = new JdbcTemplate(dataSource);
		// A plain JdbcTemplate on the same data source changes rows behind the service, which is
		// how the cache tests produce stale values.
		jdbc.execute("create table if not exists article (article_id bigint auto_increment primary key,"
				+ " author_id bigint not null, title varchar(100), hits int not null)");
	}

	@AfterClass
	public static void closeContext() {
		ctx.close();
	}

	@Before
	public void emptyTable() {
		jdbc.update("delete from article");
	}

	List<String> titles(List<Article> articles) {
		List<String> titles = new ArrayList<String>();
		for (Article a : articles) titles.add(a.getTitle());
		return titles;
	}

	List<String> titles(String... titles) {
		return Arrays.asList(titles);
	}

	/** Creates articles of the author with the titles, hits 1, 2, 3... in that order. */
	void create(long authorId, String... titles) throws Exception {
		for (int i = 0; i < titles.length; i++) service.create(new Article(0, authorId, titles[i], i + 1));
	}

	@Test
	public void createFindAndUpdate() throws Exception {
		Article a = new Article(0, 1, "first", 5);
		long id = service.create(a);
		// create writes the generated id back into the entity and returns it; an id already set is
		// kept.
		assertEquals(id, a.getArticleId());
		assertEquals("first", service.find(id).getTitle());
		assertEquals(900001, service.create(new Article(900001, 1, "keyed", 0)));

		a.setTitle("second");
		a.setHits(6);
		service.update(a);
		assertEquals("second", service.find(id).getTitle());
		a.setTitle("third");
		a.setHits(7);
		// Naming a field writes only that field, so the in-memory title change is not stored.
		service.update(a, "hits");
		Article found = service.find(id);
		assertEquals("second", found.getTitle());
		assertEquals(7, found.getHits());
	}

	@Test
	public void findReadsTheCacheAndFindDbTheDatabase() throws Exception {
		long id = service.create(new Article(0, 2, "cached", 1));
		service.find(id);
		jdbc.update("update article set title = 'changed' where article_id = ?", id);
		// find returns the cached title after a direct SQL change, while findDB reads the row
		// again; a missing id gives null from both.
		assertEquals("cached", service.find(id).getTitle());
		assertEquals("changed", service.findDB(id).getTitle());
		assertNull(service.find(-1L));
		assertNull(service.findDB(-1L));
	}

	@Test
	public void findByCompositeKeyAndFindX() throws Exception {
		long id = service.create(new Article(0, 3, "composite", 1));
		// dao.find with two values matches article and author id together; a wrong author gives
		// null.
		assertEquals("composite", dao.find(id, 3L).getTitle());
		assertNull(dao.find(id, 4L));
		assertEquals("composite", service.findX(id, 3L).getTitle());
		assertNull(service.findX(id, 4L));
	}

	@Test
	public void countBySqlAndByCriteria() throws Exception {
		create(4, "a", "b", "c");
		// Criteria conditions are joined with and, so only the hits-2 row of author 4 matches; a
		// failing query gives 0, not an exception.
		assertEquals(3, service.count("select count(1) from article where author_id = ?", 4L));
		assertEquals(1, service.count(new Criteria().addEq("authorId", 4L).addEq("hits", 2)));
		assertEquals(0, service.count("select count(1) from no_such_table"));
	}

	@Test
	public void listBySqlAndByCriteriaWithTheDefaultOrderOnlyWhenNoneIsSet() throws Exception {
		create(5, "b", "c", "a");
		// The SQL selects only ids, yet full articles come back in the SQL's order.
		assertEquals(titles("a", "c", "b"), titles(service.list("select article_id from article where author_id = ? order by hits desc", 5L)));
		Criteria ordered = new Criteria().addEq("authorId", 5L);
		ordered.setOrderBy("hits");
		// An order set on the Criteria wins over the one passed to list, which applies only when
		// the Criteria has none.
		assertEquals(titles("b", "c", "a"), titles(service.list(ordered)));
		assertEquals(titles("b", "c", "a"), titles(service.list(ordered, "title")));
		assertEquals(titles("a", "b", "c"), titles(service.list(new Criteria().addEq("authorId", 5L), "title")));
	}

	@Test
	public void pagesGiveTheRightRowsAndTheTotal() throws Exception {
		create(6, "t1", "t2", "t3", "t4", "t5");
		Criteria criteria = new Criteria().addEq("authorId", 6L);
		criteria.setOrderBy("hits");
		criteria.setPageNo(2);
		criteria.setPageSize(2);
		// Page 2 of size 2 over hits 1 to 5 skips two rows, giving t3 and t4.
		assertEquals(titles("t3", "t4"), titles(service.page(criteria)));

		Pager<Article> pager = service.pager(criteria);
		assertEquals(titles("t3", "t4"), titles(pager.getResultList()));
		assertEquals(5, pager.getTotal());

		// Page number and size come before the parameters: page 3 of size 2 holds only the fifth
		// row, and the total counts all five.
		pager = service.pager("select article_id from article where author_id = ? order by hits", 3, 2, 6L);
		assertEquals(titles("t5"), titles(pager.getResultList()));
		assertEquals(5, pager.getTotal());

		Criteria unordered = new Criteria().addEq("authorId", 6L);
		unordered.setPageSize(2);
		// The passed order applies because the Criteria has none; page 1 is the Criteria default.
		pager = dao.pager(unordered, "hits desc");
		assertEquals(titles("t5", "t4"), titles(pager.getResultList()));
		assertEquals(5, pager.getTotal());
	}

	@Test
	public void noCacheMethodsReadTheDatabase() throws Exception {
		create(7, "n1", "n2", "n3");
		String sql = "select * from article where author_id = ? order by hits";
		// The row is read once through the cached list before its title changes directly, so the
		// no-cache methods must read n0 from the database.
		long id = service.list("select article_id from article where title = 'n1'").get(0).getArticleId();
		jdbc.update("update article set title = 'n0' where article_id = ?", id);
		assertEquals(titles("n0", "n2", "n3"), titles(service.listNoCache(sql, 7L)));
		// Page number and size come first: page 2 of size 1 is the second row; a failing query
		// gives an empty list.
		assertEquals(titles("n2"), titles(service.pageNoCache(2, 1, sql, 7L)));
		assertTrue(service.pageNoCache(1, 1, "select * from no_such_table").isEmpty());

		Pager<Article> pager = service.pagerNoCache(2, 2, sql, 7L);
		assertEquals(titles("n3"), titles(pager.getResultList()));
		assertEquals(3, pager.getTotal());
	}

	@Test
	public void fieldsMapToColumnsAndAnUnknownFieldToTheKeyColumn() {
		// An unknown field has no ensureField result and maps to the key column.
		assertEquals("articleId", dao.getKeyField());
		assertEquals("title", dao.ensureField("title"));
		assertNull(dao.ensureField("nope"));
		assertEquals("author_id", dao.getColumnByField("authorId"));
		assertEquals("article_id", dao.getColumnByField("nope"));
	}
}
