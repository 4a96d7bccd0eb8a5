package com.cyremex.binders;

import com.cyremex.jdb.JDBAttributeMap;

/**
 * Writes an attribute's value.
 */
public interface JDBAttributeSaver {

public void setAttributeMap(JDBAttributeMap attributeMap);
/**
 * The text written between the attribute's xml tags, with &amp;, &lt; and &gt; escaped.
 */
public String toXml(Object value);
}
