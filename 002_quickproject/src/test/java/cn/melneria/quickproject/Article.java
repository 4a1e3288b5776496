/*
 * Test entity for the article table that BaseDaoTest creates, with a getter and setter per field.
 */
package cn.melneria.quickproject;

/**
 * Test entity: table article, key article_id; (article_id, author_id) is its composite key.
 */
public class Article {

	/**
	 * Key field; 0 lets the database assign the id on create, while a nonzero value is kept.
	 */
	private long articleId;
	private long authorId;
	private String title;
	private int hits;

	public Article() {
	}

	/**
	 * Tests build each row in one call with this constructor.
	 */
	public Article(long articleId, long authorId, String title, int hits) {
		this.articleId = articleId;
		this.authorId = authorId;
		this.title = title;
		this.hits = hits;
	}

	public long getArticleId() {
		return articleId;
	}

	public void setArticleId(long articleId) {
		this.articleId = articleId;
	}

	public long getAuthorId() {
		return authorId;
	}

	public void setAuthorId(long authorId) {
		this.authorId = authorId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getHits() {
		return hits;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}
}
