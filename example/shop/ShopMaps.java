/*
 * Builds the class maps for Customer and Order, which two helpers fill in. Customer gains a
 * many-valued "orders" role that links its id to Order.customerId. Each map goes into the schema
 * through addMap, so setMapSchema must be called before initMaps.
 */
package shop;

import com.cyremex.jdb.JDBAssociationMap;
import com.cyremex.jdb.JDBAttributeMap;
import com.cyremex.jdb.JDBClassMap;
import com.cyremex.jdb.JDBMapInitializer;

/**
 * Maps Customer to table CUSTOMER and Order to table ORDERS; a customer's role "orders" holds the
 * orders whose CUSTOMER_ID is its ID.
 */
public class ShopMaps extends JDBMapInitializer {

	public void initMaps() {
		JDBClassMap customer = map("shop.Customer", "CUSTOMER", "Customer");
		attribute(customer, "id", "ID", "IntegerBinder", true);
		attribute(customer, "name", "NAME", "StringBinder", false);
		JDBAssociationMap orders = new JDBAssociationMap();
		orders.setRoleName("orders");
		orders.setTargetClassName("shop.Order");
		// Any cardinality other than "1" makes the role many-valued, so the role holds a Vector of
		// orders.
		orders.setTargetCardinality("m");
		// The foreign key is Customer.id, which is Customer's whole primary key. The target key
		// customerId is not Order's key, so Customer is the association's parent.
		orders.addForeignKey("id", "customerId");
		// This keeps each customer's orders in ID order, so Ann's are 10 then 11.
		orders.setOrderBy("ORDERS.ID");
		customer.addAssociation(orders);
		addMap(customer);

		JDBClassMap order = map("shop.Order", "ORDERS", "Order");
		attribute(order, "id", "ID", "IntegerBinder", true);
		attribute(order, "customerId", "CUSTOMER_ID", "IntegerBinder", false);
		attribute(order, "item", "ITEM", "StringBinder", false);
		addMap(order);
	}

	private static JDBClassMap map(String className, String table, String xmlName) {
		JDBClassMap map = new JDBClassMap();
		map.setClassName(className);
		map.setTableName(table);
		map.setXmlName(xmlName);
		// Every mapped class here extends JDBPersistentObject.
		map.setJavaSuperclassName("com.cyremex.jdb.JDBPersistentObject");
		map.setMapInitializerClassName(ShopMaps.class.getName());
		return map;
	}

	private static void attribute(JDBClassMap map, String javaName, String column, String binder, boolean primaryKey) {
		JDBAttributeMap attribute = new JDBAttributeMap();
		attribute.setJavaName(javaName);
		attribute.setDatabaseName(column);
		attribute.isPrimaryKey(primaryKey);
		// The same binder class reads and writes the value, since both binders implement the
		// retriever and the saver interfaces.
		attribute.setAttributeRetrieverClass(binder);
		attribute.setAttributeSaverClass(binder);
		map.addAttribute(attribute);
	}
}
