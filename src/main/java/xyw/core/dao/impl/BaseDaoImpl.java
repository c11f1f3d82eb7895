/*
 * Maps plain objects to database rows by reflection, using the per-class XML mapping document that
 * DBHelper.getDoc finds. save and selectAll build their SQL from the class node's table attribute
 * and each property's column. insert, select, update and delete instead take a named statement
 * from that document, turn each #{name} into a ? and bind the matching getter's value in order of
 * appearance. Each method opens its own connection through DBHelper and closes it in finally. SQL
 * and reflection errors are printed and become false or an empty or partial list, but lookups done
 * before the try can still throw.
 */
package xyw.core.dao.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.Element;

import xyw.core.dao.BaseDao;
import xyw.core.db.DBHelper;

public class BaseDaoImpl implements BaseDao {

	/**
	 * Inserts every declared field except fields[0] into the mapped table; the column list and the
	 * ? list both start at index 1, so their counts match. For fields id, name, age in that order,
	 * the SQL becomes insert into T(n,a) values(?,?), with n and a the mapped columns of name and
	 * age.
	 */
	public boolean save(Object o) {
		Connection conn = DBHelper.getConnection();
		StringBuffer sb = new StringBuffer(" insert into ");
		List<String> fieldNames = new ArrayList<String>();
		// 获取反射类
		Class oc = o.getClass();
		// 获取文档对象
		Document doc = DBHelper.getDoc(oc);
		
		// 当前类的class节点节点
		Element table = (Element)doc.selectSingleNode("/class[@name='"+oc.getName()+"']");
		
		// If the mapping has no class node named after oc, table is null and this line throws out
		// of save, since it sits before the try.
		sb.append(table.attributeValue("table")+"(");
		try {
			// 当前类的属性
			Field[] fields = oc.getDeclaredFields();
			for(int i=1; i<fields.length; i++) {
				// Looks the property up by field name anywhere under /class; a field with no
				// property node gives a null element, and the resulting NullPointerException is
				// caught so save returns false.
				Element element = 
						(Element)doc.selectSingleNode("/class/property[@name='"+fields[i].getName()+"']");
				// 将每个属性的名称加入集合
				fieldNames.add(element.attributeValue("column"));
				// fieldNames starts empty and gains one entry per pass, so the column for
				// fields[i] sits at index i-1.
				sb.append(fieldNames.get(i-1));	 // 列的名称
				// No comma after the last column, and the same test keeps the last ? bare below.
				if(i != fields.length-1) {
					sb.append(",");
				}
			}
			sb.append(") values(");
			for(int i=1; i<fields.length; i++) {
				sb.append("?");
				if(i != fields.length-1) {
					sb.append(",");
				}
			}
			sb.append(")");
			PreparedStatement ps = conn.prepareStatement(sb.toString());
			// JDBC parameters count from 1, so placeholder i takes the getter value of fields[i];
			// getDeclaredMethod ignores inherited methods, so each getter must be declared on oc
			// itself.
			for(int i=1; i<fields.length; i++) {
				// get后面的首字母改成大写，再加上剩下的字母作为方法的name
				Method method = 
						oc.getDeclaredMethod(getMethodNameOfGetByFieldName(fields[i].getName()));
				// 设置每个字段（属性）的值，即：给sql语句的参数赋值，从第一个参数开始
				ps.setObject(i, method.invoke(o));
			}
			int result = ps.executeUpdate();
			return (result > 0) ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			DBHelper.disConnect(conn);
		}
		return false;
	}

	/**
	 * Reads every row of the mapped table and builds one object per row through the class's
	 * no-argument constructor, calling a setter for each declared field with the value of that
	 * field's mapped column. Returns an empty list when the query fails, or the objects built so
	 * far if a later row fails.
	 */
	public List<Object> selectAll(Class c) {
		List<Object> list = new ArrayList<Object>();
		Connection conn = DBHelper.getConnection();
		StringBuffer sb = new StringBuffer("select * from ");
		List<String> fieldNames = new ArrayList<String>();
		// 获取文档对象
		Document doc = DBHelper.getDoc(c);
		// 当前类的class节点节点
		Element table = (Element)doc.selectSingleNode("/class[@name='"+c.getName()+"']");
		sb.append(table.attributeValue("table"));
		try {
			PreparedStatement ps = conn.prepareStatement(sb.toString());
			ResultSet rs = ps.executeQuery();
			// 获取每个属性的名称存起来
			Field[] fields = c.getDeclaredFields();
			for(Field field: fields) {
				fieldNames.add(field.getName());
			}
			while(rs.next()) {
				// 创建当前类的一个对象
				Object o = c.newInstance();
				for(int i=0; i<fields.length; i++) {
					Element element = 
							(Element)doc.selectSingleNode("/class/property[@name='"+fieldNames.get(i)+"']");
					String columnName = element.attributeValue("column");
					// set后面的首字母改成大写，再加上剩下的字母 及 参数名构成一个方法
					Method method = 
							c.getDeclaredMethod("set"+fieldNames.get(i).substring(0, 1).toUpperCase()+fieldNames.get(i).substring(1), fields[i].getType());
					// 将数据库字段的值 封装到对象中
					method.invoke(o, rs.getObject(columnName));
				}
				list.add(o);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DBHelper.disConnect(conn);
		}
		return list;
	}

	// 传入的对象中封装了要操作的数据，一般情况下都是在界面上给出且界面的字段绝大多数
	// 情况都与数据库对应，因此能通过对象获取到要操作的所有数据
	public boolean insert(String id, Object o) {
		Connection conn = DBHelper.getConnection();
		// 获取反射类
		Class oc = o.getClass();
		// 获取文档对象
		Document doc = DBHelper.getDoc(oc);
		
		// 获取指定id的插入语句
		String sql = doc.selectSingleNode("/class/insert[@id='" + id + "']").getText().trim();
		// 获取出现的占位符的字段名，并将"#{" 与 "}"去处，同时将占位符改为?号
		String re = "#\\{(\\w+)\\}";
        // For insert into t(name,age) values(#{name},#{age}), fieldNames becomes [name, age] and
        // the SQL becomes insert into t(name,age) values(?,?); a name used twice is collected and
        // bound twice.
        Pattern pattern = Pattern.compile(re);
        Matcher matcher = pattern.matcher(sql);
        // 存储字段名
        List<String> fieldNames = new ArrayList<String>();
        while (matcher.find()) {
        	fieldNames.add(matcher.group(1));
        }
        sql = sql.replaceAll(re, "?");
        
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			// 给每个字段注入值
			for (int i=0; i<fieldNames.size(); i++) {
				Method method = 
						oc.getDeclaredMethod(getMethodNameOfGetByFieldName(fieldNames.get(i)));
				// Parameter i+1 gets the getter value for fieldNames[i], so binding follows the
				// order the placeholders appear in the SQL text.
				ps.setObject(i+1, method.invoke(o));
			} 
			int result = ps.executeUpdate();
			return (result > 0) ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DBHelper.disConnect(conn);
		}
		return false;
	}

	/**
	 * Binds the select node's placeholders from o's getters, then maps each row into a new
	 * instance of the node's returnType class. Unlike selectAll, it reads each column by the
	 * result field's own name rather than through a mapping column, so every declared field of
	 * returnType needs a same-named column and a setter.
	 */
	public List<Object> select(String id, Object o) {
		List<Object> result = new ArrayList<Object>();
		Connection conn = DBHelper.getConnection();
		// 获取反射类
		Class oc = o.getClass();
		// 获取文档对象
		Document doc = DBHelper.getDoc(oc);
		
		// 获取指定id的查询语句
		String sql = doc.selectSingleNode("/class/select[@id='" + id + "']").getText().trim();
		
		System.out.println(sql);
		// 获取出现的占位符的字段名，并将"#{" 与 "}"去处，同时将占位符改为?号
		String re = "#\\{(\\w+)\\}";
        Pattern pattern = Pattern.compile(re);
        Matcher matcher = pattern.matcher(sql);
        // 存储参数名
        List<String> parameterNames = new ArrayList<String>();
        while (matcher.find()) {
        	parameterNames.add(matcher.group(1));
        }
        // 将占位符变为?
        sql = sql.replaceAll(re, "?");
        
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			// 给每个字段注入值
			for (int i=0; i<parameterNames.size(); i++) {
				Method method = 
						oc.getDeclaredMethod(getMethodNameOfGetByFieldName(parameterNames.get(i)));
				ps.setObject(i+1, method.invoke(o));
			}
			
			// The query runs before returnType is resolved; returnType must be a fully qualified
			// class name, and if the attribute is missing the resulting exception is caught and an
			// empty list is returned.
			ResultSet rs = ps.executeQuery();
			// 获取查询返回对象的类型
			Class resultClass = 
					Class.forName(doc.selectSingleNode("/class/select[@id='" + id + "']/@returnType").getStringValue());
			Field[] resultFields = resultClass.getDeclaredFields();		// 结果返回对象中的属性
			while(rs.next()) {
				// 查询结果对象
				Object tempO = resultClass.newInstance();
				// Every declared field is set in declaration order for each row; a missing column
				// or setter throws, and rows already added stay in the returned list.
				for(int i=0; i<resultFields.length; i++) {
					// 获取返回对象的字段名 来获取对应set方法
					Method method 
						= resultClass.getDeclaredMethod(getMethodNameOfSetByFieldName(resultFields[i].getName()), resultFields[i].getType());
					// 将数据库字段的值封装到结果对象中
					method.invoke(tempO, rs.getObject(resultFields[i].getName()));
				}
				result.add(tempO);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DBHelper.disConnect(conn);
		}
		return result;
	}

	/**
	 * Same flow as insert but with the update node of the given id; the result is true only when
	 * at least one row changed, so an update matching no rows returns false.
	 */
	public boolean update(String id, Object o) {
		Connection conn = DBHelper.getConnection();
		// 获取反射类
		Class oc = o.getClass();
		// 获取文档对象
		Document doc = DBHelper.getDoc(oc);
		
		// 获取指定id的修改语句
		String sql = doc.selectSingleNode("/class/update[@id='" + id + "']").getText().trim();		
		// 获取出现的占位符的字段名，并将"#{" 与 "}"去处，同时将占位符改为?号
		String re = "#\\{(\\w+)\\}";
        Pattern pattern = Pattern.compile(re);
        Matcher matcher = pattern.matcher(sql);
        // 存储字段名
        List<String> fieldNames = new ArrayList<String>();
        while (matcher.find()) {
        	fieldNames.add(matcher.group(1));
        }
        sql = sql.replaceAll(re, "?");
        System.out.println(sql);
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			// 给每个字段注入值
			for (int i=0; i<fieldNames.size(); i++) {
				Method method = 
						oc.getDeclaredMethod(getMethodNameOfGetByFieldName(fieldNames.get(i)));
				ps.setObject(i+1, method.invoke(o));
			} 
			int result = ps.executeUpdate();
			return (result > 0) ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DBHelper.disConnect(conn);
		}
		return false;
	}

	/**
	 * Only getters named by the delete statement's placeholders are called, so o needs only those
	 * fields set; false when no row matched.
	 */
	public boolean delete(String id, Object o) {
		Connection conn = DBHelper.getConnection();
		// 获取反射类
		Class oc = o.getClass();
		// 获取文档对象
		Document doc = DBHelper.getDoc(oc);
		
		// 获取指定id的删除语句
		String sql = doc.selectSingleNode("/class/delete[@id='" + id + "']").getText().trim();
		// 获取出现的占位符的字段名，并将"#{" 与 "}"去处，同时将占位符改为?号
		String re = "#\\{(\\w+)\\}";
        Pattern pattern = Pattern.compile(re);
        Matcher matcher = pattern.matcher(sql);
        // 存储字段名
        List<String> fieldNames = new ArrayList<String>();
        while (matcher.find()) {
        	fieldNames.add(matcher.group(1));
        }
        sql = sql.replaceAll(re, "?");
        System.out.println(sql);
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			// 给每个字段注入值
			for (int i=0; i<fieldNames.size(); i++) {
				Method method = 
						oc.getDeclaredMethod(getMethodNameOfGetByFieldName(fieldNames.get(i)));
				ps.setObject(i+1, method.invoke(o));
			} 
			int result = ps.executeUpdate();
			return (result > 0) ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DBHelper.disConnect(conn);
		}
		return false;
	}
	
	// 根据属性的名称构造一个它的get方法
	private String getMethodNameOfGetByFieldName(String fieldName) {
		// For fieldName age this gives getAge; an empty name throws
		// StringIndexOutOfBoundsException from substring.
		return "get" + fieldName.substring(0,1).toUpperCase() + fieldName.substring(1);
	}
	
	// 根据属性的名称构造一个它的set方法
	private String getMethodNameOfSetByFieldName(String fieldName) {
		// Same rule as the getter helper: age gives setAge.
		return "set" + fieldName.substring(0,1).toUpperCase() + fieldName.substring(1);
	}
}
