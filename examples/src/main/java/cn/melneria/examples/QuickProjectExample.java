/*
 * The DataSource is built first and used twice: directly through JdbcTemplate to create the table,
 * then handed to the Spring context as a bean. Once the context is refreshed, notes are written
 * and read only through the NoteService bean. The id returned for the first note is kept so that
 * note can be found, changed and updated before the page query runs.
 */
package cn.melneria.examples;

import javax.sql.DataSource;

import org.ralberex.dao.GeliDao;
import org.ralberex.dao.GeliOrm;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import cn.melneria.quickproject.dao.BaseDao;
import cn.melneria.quickproject.service.BaseService;
import cn.melneria.quickproject.util.Pager;
import cn.melneria.quickproject.util.SpringCtxUtils;

/**
 * Joins a Spring context on MariaDB with an entity, its DAO and its service, saves a few notes,
 * finds and updates one and prints a page. Settings: db.url, db.user, db.password (or DB_URL,
 * DB_USER, DB_PASSWORD), defaulting to the database quickproject on this machine.
 */
public class QuickProjectExample {

	public static class Note {
		private long noteId;
		private String title;
		private int stars;

		public long getNoteId() {
			return noteId;
		}

		public void setNoteId(long noteId) {
			this.noteId = noteId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getStars() {
			return stars;
		}

		public void setStars(int stars) {
			this.stars = stars;
		}
	}

	public static class NoteDao extends BaseDao<Note> {
		public NoteDao() {
			super(Note.class);
		}
	}

	public static class NoteService extends BaseService<Note, NoteDao> {
		public NoteService() {
			super(NoteDao.class);
		}
	}

	/**
	 * A system property wins over the environment variable, and the environment variable wins over
	 * def; for example, "db.url" is looked up in the environment as DB_URL.
	 */
	static String setting(String name, String def) {
		String env = System.getenv(name.toUpperCase().replace('.', '_'));
		return System.getProperty(name, env != null ? env : def);
	}

	public static void main(String[] args) throws Exception {
		DataSource dataSource = new DriverManagerDataSource(setting("db.url", "jdbc:mariadb://localhost:3306/quickproject"),
				setting("db.user", "quickproject"), setting("db.password", "quickproject"));
		// The table must exist before the service writes to it; "if not exists" lets later runs
		// keep the table and its rows.
		new JdbcTemplate(dataSource).execute("create table if not exists note"
				+ " (note_id bigint auto_increment primary key, title varchar(100), stars int not null)");
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
		ctx.registerBean(DataSource.class, () -> dataSource);
		ctx.register(GeliOrm.class, GeliDao.class, SpringCtxUtils.class, NoteDao.class, NoteService.class);
		// refresh must come after every register call, because Spring refuses getBean on a context
		// that has not been refreshed.
		ctx.refresh();
		NoteService notes = ctx.getBean(NoteService.class);

		// 0 marks that no id has been kept yet, so only the id returned for "first" is kept.
		long firstId = 0;
		for (String title : new String[] { "first", "second", "third" }) {
			Note note = new Note();
			note.setTitle(title);
			// The stars are the title lengths: first 5, second 6, third 5.
			note.setStars(title.length());
			long id = notes.create(note);
			if (firstId == 0) firstId = id;
		}
		Note first = notes.find(firstId);
		first.setStars(first.getStars() + 10);
		// The first note now has 5 + 10 = 15 stars, and only its stars field is named for writing.
		notes.update(first, "stars");

		// On a table that started empty, page 1 lists first (15), then second (6), then third (5).
		Pager<Note> pager = notes.pager("select note_id from note order by stars desc", 1, 5);
		System.out.println("page 1 of " + pager.getTotal() + " notes:");
		for (Note note : pager.getResultList()) {
			System.out.println("  " + note.getNoteId() + " " + note.getTitle() + " " + note.getStars() + " stars");
		}
		ctx.close();
	}
}
