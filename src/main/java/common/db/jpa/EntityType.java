/*
 * Record kind mapped to an integer code read through Value(): SYSTEM 1, NORMAL 0.
 */
package common.db.jpa;

/** 
 * 记录类型
 */ 
public enum EntityType {
	SYSTEM(1),NORMAL(0);
	private int value=0;
	private EntityType(){}
	private EntityType(int value){
		this.value=value;
	}
	public int Value(){
		return this.value;
	}
}
