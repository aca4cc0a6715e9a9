/*
 * Common entity type; extending Serializable makes every implementing bean serializable.
 */
package common.db;

import java.io.Serializable;

/** 
 * 实体对象接口，实体须继承IEntity。对应于Java Beans的实现 
 */ 
public interface IEntity extends Serializable {
	public String toString();
}
