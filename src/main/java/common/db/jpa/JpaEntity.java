/*
 * Mapped superclass that gives each JPA entity creation and update timestamps stored as full
 * TIMESTAMP columns; subclasses supply their own identity and mapping.
 */
package common.db.jpa;

import common.db.GenericEntity;

import java.util.Date;

import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** 
 * 持久实体基类，标识由子类提供
 */ 
@MappedSuperclass
public abstract class JpaEntity extends GenericEntity {
	private static final long serialVersionUID = -5208381728283740523L;

	/**
	 * Nothing here sets these; the service tests expect insert to fill createDate and update to
	 * fill updateDate.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date createDate;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updateDate;

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
