/*
 * Runs Test.main and Test.sweep with System.out captured and checks what they print; main's test
 * also seeds the student table through BaseDaoImplTest's static helpers.
 */
package xyw.core.test;

import static org.junit.Assert.*;
import static xyw.core.dao.impl.BaseDaoImplTest.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;

import org.junit.Test;

public class MainTest {

	// 运行 r 并返回它打印的内容
	private static String output(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			r.run();
		} finally {
			// Restoring the original stream in finally keeps later tests printing normally even if
			// r throws.
			System.setOut(out);
		}
		return bytes.toString().trim();
	}

	@Test
	public void mainReadsAndDeletesStudent12() throws SQLException {
		exec("truncate table student");
		exec("insert into student values(12, 'Tom', 20)");
		// The qualified name is needed because the imported JUnit Test annotation shadows this
		// package's Test class.
		String printed = output(() -> xyw.core.test.Test.main(new String[0]));
		assertTrue(printed, printed.contains("Student [id=12, name=Tom, age=20]"));
		assertTrue(printed, printed.endsWith("true"));
		// Main must delete row 12, leaving the table empty.
		assertEquals("", rows());
	}

	@Test
	public void sweepPrintsValuesSwapped() {
		assertEquals("b a", output(() -> xyw.core.test.Test.sweep("a", "b")));
	}
}
