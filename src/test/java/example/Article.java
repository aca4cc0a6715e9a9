/*
 * Sample entity with a title, hit count and score, plus the inherited timestamps; OpenJPA keeps
 * its identity in the datastore, so there is no id field. getDesc builds a fresh EntityDescription
 * on each call, listing four properties.
 */
package example;

import common.db.EntityDescription;
import common.db.jpa.JpaEntity;

import javax.persistence.Entity;

import org.apache.openjpa.persistence.DataStoreId;

/** 
 * 示例实体：文章
 */ 
@Entity
@DataStoreId
public class Article extends JpaEntity {
	private static final long serialVersionUID = 1L;

	private String title;
	private Integer hits;
	private Float score;

	public EntityDescription getDesc() {
		EntityDescription desc = new EntityDescription();
		// The tests read properties back in exactly this order, so reordering these calls changes
		// what getProperties() returns.
		desc.addPropertyDesc("title", "Title", EntityDescription.STRING_TYPE);
		// Only hits is registered with the extra fourth argument.
		desc.addPropertyDesc("hits", "Hits", EntityDescription.INTEGER_TYPE, "0");
		desc.addPropertyDesc("score", "Score", EntityDescription.FLOAT_TYPE);
		desc.addPropertyDesc("createDate", "Created", EntityDescription.DATE_TYPE);
		return desc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getHits() {
		return hits;
	}

	public void setHits(Integer hits) {
		this.hits = hits;
	}

	public Float getScore() {
		return score;
	}

	public void setScore(Float score) {
		this.score = score;
	}
}
