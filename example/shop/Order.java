/*
 * A persistent order row whose customerId pairs with Customer.id through the "orders" association.
 * Its text form names the id and the item.
 */
package shop;

import com.cyremex.jdb.JDBPersistentObject;

public class Order extends JDBPersistentObject {
	private Integer id, customerId;
	private String item;

	public Integer getId() { return id; }
	public void setId(Integer v) { id = v; }
	public Integer getCustomerId() { return customerId; }
	public void setCustomerId(Integer v) { customerId = v; }
	public String getItem() { return item; }
	public void setItem(String v) { item = v; }
	/**
	 * Gives the readable element text when Main prints a customer's orders Vector.
	 */
	public String toString() { return "Order " + id + " (" + item + ")"; }
}
