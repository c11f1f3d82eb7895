/*
 * Holds the connection settings and mapping list read once from sqlconfig.xml on the classpath,
 * and opens and closes connections and finds each class's mapping document for the DAO. The static
 * block must succeed before any method works, since every lookup reads doc.
 */
package xyw.core.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class DBHelper {
	
	private static Document doc = null;
	private static SAXReader reader = null;
	static {
		// If reading the config or loading the driver fails, the error is only printed and doc may
		// stay null, so later calls throw NullPointerException.
		reader = new SAXReader();
			
		try {
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// 读取配置文件的指定文件名的配置文件
			doc = reader.read(DBHelper.class.getResourceAsStream("/sqlconfig.xml"));
			// 驱动加载
			Class.forName(getPropertyByAttributeName("driver")); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 读取数据库连接的一些配置
	private static String getPropertyByAttributeName(String attrName) {
		// A missing property node leaves element null and the next line throws.
		Element element = (Element)doc.selectSingleNode("/properties/property[@name='"+attrName+"']");
		return element.getTextTrim();
	}
	
	// 当数据库连接出现异常时，第一步应该去获取数据库相关连接配置，看是否出错
	public static Connection getConnection() {
		// Returns null when the connection cannot be opened; disConnect accepts that null.
		Connection conn = null;
		try {			
			conn = DriverManager.getConnection(getPropertyByAttributeName("url"), 
					getPropertyByAttributeName("name"), getPropertyByAttributeName("password"));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return conn;
	}
	
	// 获取c类所对应的数据库配置文件（映射）
	public static Document getDoc(Class c) {
		Document document = null;
		// 获得所有mapping节点
		List<Node> nodes = doc.selectNodes("/properties/mappings/mapping");
		try {
			for(Node node: nodes) {
				// 获取节点的属性值
				Attribute attr = (Attribute)node.selectSingleNode("@path");
				// 每次循环都会替换document，如果正确会在下次循环被替换，如找不到正确文件
				// 循环到最后就返回了null
				document = reader.read(DBHelper.class.getResourceAsStream("/"+attr.getValue()));
				// 判断类名是否一样
				Element element = (Element)document.selectSingleNode("/class[@name]");
				if(element.attributeValue("name").equals(c.getName())) {
					return document;
				}
			}
			document = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return document;
	}
	
	// 断开数据库连接
	public static Boolean disConnect(Connection conn) {
	    // Returns false only when close itself throws; a null or already closed connection counts
	    // as success.
	    boolean success = true;
	    try {
	    	if(conn != null && !conn.isClosed()) {
	    		conn.close();
	    	}
		} catch (SQLException e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}
}
