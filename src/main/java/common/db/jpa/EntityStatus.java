/*
 * Persistent record states with integer codes read through Value(): DELETED -2, FILTERED -1,
 * NORMAL 0, PASSED 1.
 */
package common.db.jpa;

/** 
 * 持久实体状态
 */ 
public enum EntityStatus {
	DELETED(-2),FILTERED(-1),NORMAL(0),PASSED(1);
	private int value=0;
	private EntityStatus(){}
	private EntityStatus(int value){
		this.value=value;
	}
	public int Value(){
		return this.value;
	}
}
