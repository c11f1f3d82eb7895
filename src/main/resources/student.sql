drop table if exists student;
create table student (
	id int auto_increment primary key,
	name varchar(50),
	age int
);
