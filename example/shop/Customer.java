/*
 * A persistent customer: its id and name are plain fields, and its orders live in the "orders"
 * role broker that it inherits.
 */
package shop;

import com.cyremex.jdb.JDBPersistentObject;

import java.util.Vector;

public class Customer extends JDBPersistentObject {
	private Integer id;
	private String name;

	public Integer getId() { return id; }
	public void setId(Integer v) { id = v; }
	public String getName() { return name; }
	public void setName(String v) { name = v; }
	/**
	 * The broker holds the role's value. Main realizes the role with a session before reading it.
	 */
	public Vector getOrders() { return getRoleBroker("orders").getRoleAsVector(); }
	public void setOrders(Vector v) { getRoleBroker("orders").setRole(v); }
}
