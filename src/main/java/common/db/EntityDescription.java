/*
 * Holds display metadata for an entity's bean properties. Each registered name maps to a four-slot
 * descriptor, and a parallel list keeps the order in which names were first registered. Callers
 * first register properties with addPropertyDesc. getProperties and getPrintNames then follow that
 * order, while getType and getPrintName look up single entries. getValue reads the live property
 * value from an entity through BeanUtils, whether or not that property was registered.
 */
package common.db;

import common.util.ValidateUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.beanutils.BeanUtils;

public class EntityDescription {
	/**
	 * Only these four codes pass validateType; the public constants alias them so callers avoid
	 * raw literals.
	 */
	private static final String[] propertyTypes = { "1", "2", "3", "4" };
	public static final String STRING_TYPE = propertyTypes[0];
	public static final String DATE_TYPE = propertyTypes[1];
	public static final String INTEGER_TYPE = propertyTypes[2];
	public static final String FLOAT_TYPE = propertyTypes[3];                 
	
	/**
	 * Descriptor slots: 0 property name, 1 print name, 2 type code, 3 default value (may be null).
	 */
	private HashMap<String, String[]> map = new HashMap<String, String[]>();
	private ArrayList<String> names = new ArrayList<String>();

	public void addPropertyDesc(String propertyName, String printName, String type) throws EntityException {
		addPropertyDesc(propertyName, printName, type, null);
	}

	public void addPropertyDesc(String propertyName, String printName, String type, String defaultValue)
    throws EntityException {
		if ((!ValidateUtil.isNull(propertyName)) && (!ValidateUtil.isNull(printName))
				&& (!ValidateUtil.isNull(type))) {
			if (!validateType(type)) {
				throw new EntityException("unsupported type!");
			}
			String[] descs = new String[4];
			descs[0] = propertyName;
			descs[1] = printName;
			descs[2] = type;
			descs[3] = defaultValue;
			// Registering an existing name again replaces its descriptor but keeps its first
			// position, e.g. registering a, b, then a again still lists a, b.
			if (this.map.get(propertyName) == null)
				this.names.add(propertyName);
			this.map.put(propertyName, descs);
		} else {
			throw new EntityException("propertyName,printName,type can't be null!");
		}
	}

	/**
	 * An unregistered name yields a null descriptor and so a NullPointerException here; getType
	 * behaves the same way.
	 */
	public String getPrintName(String propertyName) {
		String[] descs = this.map.get(propertyName);
		return descs[1];
	}

	public String getType(String propertyName) {
		String[] descs = this.map.get(propertyName);
		return descs[2];
	}

	public String getValue(String propertyName, GenericEntity entity) throws IllegalAccessException,
                                                                     InvocationTargetException, NoSuchMethodException {
		return BeanUtils.getProperty(entity, propertyName);
	}

	public String[] getProperties() {
		return this.names.toArray(new String[this.names.size()]);
	}

	/**
	 * Labels come out in getProperties order, so the two arrays line up index by index.
	 */
	public String[] getPrintNames() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < getProperties().length; i++) {
			list.add(getPrintName(getProperties()[i]));
		}
		return list.toArray(new String[list.size()]);
	}

	private boolean validateType(String type) {
		boolean ret = false;
		for (int i = 0; i < propertyTypes.length; i++) {
			if (propertyTypes[i].equals(type)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

}
