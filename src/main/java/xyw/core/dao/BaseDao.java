/*
 * Declares persistence calls: save an object, list a class's rows, and run insert, select, update
 * or delete by statement id.
 */
package xyw.core.dao;

import java.util.List;

public interface BaseDao {

	public boolean save(Object o);
	
	public List<Object> selectAll(Class c);

	public boolean insert(String id, Object o);

	public List<Object> select(String id, Object o);

	public boolean update(String id, Object o);

	public boolean delete(String id, Object o);

}
