/*
 * Prints a fresh connection, loads the student with id 12 through selectStudentById, prints it,
 * then deletes it with deleteStudentById and prints whether a row went away.
 */
package xyw.core.test;

import java.util.List;

import xyw.core.dao.BaseDao;
import xyw.core.dao.impl.BaseDaoImpl;
import xyw.core.db.DBHelper;
import xyw.core.pojo.Student;

public class Test {

	public static void main(String[] args) {
		System.out.println(DBHelper.getConnection());
		BaseDao dao = new BaseDaoImpl();
		
		Student student = new Student();
		student.setId(12);
		
		List<Object> list = dao.select("selectStudentById", student);
		if(list.size() > 0) {
			student = (Student) list.get(0);
		}
		System.out.println(student);
		
		System.out.println(dao.delete("deleteStudentById", student));
	}
	
	/**
	 * Java passes references by value, so only the local copies swap; the caller's variables are
	 * unchanged.
	 */
	public static void sweep(Object a, Object b) {
		Object temp = a;
		a = b;
		b = temp;
		System.out.println(a + " " + b);
	}
}
