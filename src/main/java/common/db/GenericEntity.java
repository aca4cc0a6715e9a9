/*
 * Base entity bean with reflective string and JSON rendering. toString() delegates to
 * toString(false), which filters fields by their declaring class. toJSONObject walks every
 * readable bean property and stores each non-null value as a string.
 */
package common.db;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;

/** 
 * 实体对象基类
 */ 
public class GenericEntity implements IEntity {
	private static final long serialVersionUID = 4050206349168425014L;

	public String toString() {
		return toString(false);
	}

	public String toString(boolean all) {
		if (all) {
			return ReflectionToStringBuilder.toString(this);
		} else {
			// Rejects fields whose declaring class is IEntity or one of its supertypes; other
			// fields, including those declared by subclasses, are printed.
			return new ReflectionToStringBuilder(this){
				protected boolean accept(Field field){
					if (field.getDeclaringClass().isAssignableFrom(IEntity.class))
						return false;
					else
						return true;
				}
			}.toString();
		}
	}

	/**
	 * Returns null here, so callers get no description unless a subclass overrides this.
	 */
	public EntityDescription getDesc() {
		return null;
	}

	public String toJSON() {
		return toJSONObject().toString();
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			// describe also lists read-only properties such as class, so the JSON holds a class
			// entry too.
			Map map = PropertyUtils.describe(this);
			for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
				String name = (String) iterator.next();
				Object value = PropertyUtils.getProperty(this, name);
				if (value != null) {
					json.element(name, value.toString());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
