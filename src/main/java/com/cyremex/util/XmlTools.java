package com.cyremex.util;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers.
 */
public class XmlTools {

/**
 * The Element nodes of the list, in order.
 */
public static Vector getElementsList(NodeList nodes) {
	Vector elements = new Vector(nodes.getLength());
	for (int i = 0; i < nodes.getLength(); i++) {
		if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
			elements.addElement(nodes.item(i));
		}
	}
	return elements;
}
/**
 * The text of the element.
 */
public static String getValue(Element element) {
	return element.getTextContent();
}
}
