/*
 * Checks DBHelper: connections open on the test catalog and disConnect closes them, while getDoc
 * returns a class's mapping document.
 */
package xyw.core.db;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.Test;

import xyw.core.pojo.Student;

public class DBHelperTest {

	@Test
	public void connectsToConfiguredDatabaseAndDisconnects() throws SQLException {
		Connection conn = DBHelper.getConnection();
		assertEquals("test", conn.getCatalog());
		assertTrue(DBHelper.disConnect(conn));
		assertTrue(conn.isClosed());
	}

	@Test
	public void getDocGivesMappingOfClassOrNull() {
		assertEquals("student", DBHelper.getDoc(Student.class).getRootElement().attributeValue("table"));
		// String has no mapping, so getDoc yields null instead of throwing.
		assertNull(DBHelper.getDoc(String.class));
	}
}
