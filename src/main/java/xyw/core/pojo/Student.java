/*
 * Plain bean holding a student's id, name and age, with getters, setters and a toString whose
 * exact text the tests compare against.
 */
package xyw.core.pojo;

// 学生，对应 student 表（映射见 Student.xml）；BaseDaoImpl 按声明顺序遍历属性，第一个为自增主键
public class Student {

	private int id;
	private String name;
	private int age;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public String toString() {
		return "Student [id=" + id + ", name=" + name + ", age=" + age + "]";
	}
}
