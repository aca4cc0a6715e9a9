/*
 * Checks EntityDescription through the Article sample. Properties keep registration order, and
 * re-registering a name replaces its print name in place. Types are reported, values render as
 * strings, and invalid registrations are rejected.
 */
package common.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import example.Article;

public class EntityDescriptionTest {

	@Test
	public void describesPropertiesInOrderWithTheirValues() throws Exception {
		Article article = new Article();
		article.setTitle("first");
		article.setHits(3);
		EntityDescription desc = article.getDesc();
		// Re-adding "title" changes only its print name; the assertions below show it keeps first
		// position and no duplicate appears.
		desc.addPropertyDesc("title", "Heading", EntityDescription.STRING_TYPE);

		assertArrayEquals(new String[] { "title", "hits", "score", "createDate" }, desc.getProperties());
		assertArrayEquals(new String[] { "Heading", "Hits", "Score", "Created" }, desc.getPrintNames());
		assertEquals(EntityDescription.INTEGER_TYPE, desc.getType("hits"));
		assertEquals(EntityDescription.DATE_TYPE, desc.getType("createDate"));
		assertEquals("first", desc.getValue("title", article));
		assertEquals("3", desc.getValue("hits", article));
	}

	@Test
	public void refusesAnUnknownTypeAndAnEmptyName() {
		EntityDescription desc = new EntityDescription();
		// Each row is name, print name and type code: an unknown type code, an empty name and a
		// null print name, each expected to throw EntityException.
		for (String[] bad : new String[][] { { "title", "Title", "5" }, { "", "Title", "1" }, { "title", null, "1" } }) {
			try {
				desc.addPropertyDesc(bad[0], bad[1], bad[2]);
				fail("accepted " + java.util.Arrays.toString(bad));
			} catch (EntityException expected) {
			}
		}
		// Rejected registrations must leave nothing behind.
		assertEquals(0, desc.getProperties().length);
	}
}
