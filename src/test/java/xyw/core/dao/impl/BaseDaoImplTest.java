/*
 * Tests BaseDaoImpl against the live student table. Each test starts from a truncated table, seeds
 * rows with raw SQL through exec, calls one dao method, then checks the table through rows or
 * checks the returned list's toString. Mapped statement names such as insertStudent are passed as
 * plain strings.
 */
package xyw.core.dao.impl;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Before;
import org.junit.Test;

import xyw.core.dao.BaseDao;
import xyw.core.db.DBHelper;
import xyw.core.pojo.Student;

public class BaseDaoImplTest {

	private BaseDao dao = new BaseDaoImpl();

	// 清空表并重置自增主键
	@Before
	public void clear() throws SQLException {
		exec("truncate table student");
	}

	/**
	 * Runs one update on a fresh connection and releases it through disConnect even if the
	 * statement throws; MainTest reuses it statically.
	 */
	public static void exec(String sql) throws SQLException {
		Connection conn = DBHelper.getConnection();
		try {
			conn.createStatement().executeUpdate(sql);
		} finally {
			DBHelper.disConnect(conn);
		}
	}

	// 表中所有行，形如 "1 Tom 20;"
	public static String rows() throws SQLException {
		StringBuilder sb = new StringBuilder();
		Connection conn = DBHelper.getConnection();
		try {
			// Ordering by id keeps the expected strings stable, e.g. rows 1 Tom 20 and 2 Ann 21
			// give "1 Tom 20;2 Ann 21;"; an empty table gives "".
			ResultSet rs = conn.createStatement().executeQuery("select id, name, age from student order by id");
			while (rs.next()) {
				sb.append(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getInt(3) + ";");
			}
		} finally {
			DBHelper.disConnect(conn);
		}
		return sb.toString();
	}

	/**
	 * Callers pass null and 0 for fields the mapped statement does not read.
	 */
	private static Student student(int id, String name, int age) {
		Student s = new Student();
		s.setId(id);
		s.setName(name);
		s.setAge(age);
		return s;
	}

	@Test
	public void saveStoresObjectWithIdFromDatabase() throws SQLException {
		// The bean's id 5 is not stored: the expected row has id 1, the first auto-increment value
		// after truncate.
		assertTrue(dao.save(student(5, "Tom", 20)));
		assertEquals("1 Tom 20;", rows());
	}

	@Test
	public void selectAllReturnsEveryRow() throws SQLException {
		exec("insert into student values(1, 'Tom', 20), (2, 'Ann', 21)");
		assertEquals("[Student [id=1, name=Tom, age=20], Student [id=2, name=Ann, age=21]]",
				dao.selectAll(Student.class).toString());
	}

	@Test
	public void insertRunsMappedStatement() throws SQLException {
		assertTrue(dao.insert("insertStudent", student(0, "Tom", 20)));
		assertEquals("1 Tom 20;", rows());
	}

	@Test
	public void selectReturnsMatchingRowOrNone() throws SQLException {
		exec("insert into student values(3, 'Tom', 20), (4, 'Ann', 21)");
		// Only the id is used to match; id 4 finds Ann, and id 9 gives an empty list rather than
		// null.
		assertEquals("[Student [id=4, name=Ann, age=21]]", dao.select("selectStudentById", student(4, null, 0)).toString());
		assertTrue(dao.select("selectStudentById", student(9, null, 0)).isEmpty());
	}

	@Test
	public void updateChangesMatchingRowOnly() throws SQLException {
		exec("insert into student values(1, 'Tom', 20), (2, 'Ann', 21)");
		assertTrue(dao.update("updateStudentById", student(1, "Bob", 30)));
		assertEquals("1 Bob 30;2 Ann 21;", rows());
		// An id with no matching row gives false, not an exception, and leaves the table
		// unchanged.
		assertFalse(dao.update("updateStudentById", student(9, "Bob", 30)));
	}

	@Test
	public void deleteRemovesMatchingRowOnly() throws SQLException {
		exec("insert into student values(1, 'Tom', 20), (2, 'Ann', 21)");
		assertTrue(dao.delete("deleteStudentById", student(1, null, 0)));
		assertEquals("2 Ann 21;", rows());
		// As with update, a missing id gives false.
		assertFalse(dao.delete("deleteStudentById", student(9, null, 0)));
	}
}
