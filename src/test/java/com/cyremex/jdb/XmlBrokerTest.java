/*
 * Round-trips a Shop object graph through XmlBroker. It writes the graph with toXml and reads it
 * with fromXml, including renames from a translation dictionary. It also covers choosing the
 * parser by property, reading from a file and appending to a dump log, and an association with its
 * own XML name. The read helper checks that parsing rebuilds the links in both directions between
 * a customer and its orders.
 */
package com.cyremex.jdb;

import static com.cyremex.jdb.testmodel.Shop.P;
import static org.junit.jupiter.api.Assertions.*;

import com.cyremex.jdb.testmodel.Shop.Customer;
import com.cyremex.jdb.testmodel.Shop.Order;
import com.cyremex.util.NullWrapperDictionary;
import com.cyremex.util.XmlParsingException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlBrokerTest {

	static JDBSystem sys = JDBSystem.getInstance();

	/**
	 * Builds customer 1 with orders 10 and 11 entirely in memory. setCustomer links each order to
	 * c before setOrders attaches them, and the database is never used.
	 */
	static Customer graph(String name) {
		Customer c = new Customer();
		c.setId(1);
		c.setName(name);
		c.setEmail("c@x");
		Vector orders = new Vector();
		for (int i = 10; i < 12; i++) {
			Order o = new Order();
			o.setId(i);
			o.setItem("item" + i);
			o.setCustomer(c);
			orders.add(o);
		}
		c.setOrders(orders);
		return c;
	}

	/**
	 * Each parsed order must point to the same Customer instance, and its customerId must be
	 * filled from the customer's key.
	 */
	static Customer read(String xml) throws Exception {
		Customer c = (Customer) XmlBroker.fromXml(xml).firstElement();
		assertEquals(2, c.getOrders().size());
		for (Object o : c.getOrders()) {
			assertSame(c, ((Order) o).getCustomer());
			assertEquals(1, ((Order) o).getCustomerId());
		}
		return c;
	}

	@Test
	void writesAndReadsAnObjectGraph() throws Exception {
		// The & and < in the name test escaping on the way out and back. The output starts with
		// the Customer element and a CRLF.
		String xml = graph("A&B <x>").toXml(true, true);
		assertTrue(xml.startsWith("<Customer>\r\n"), xml);
		Customer c = read(xml);
		assertEquals("A&B <x>", c.getName());
		assertEquals("c@x", c.getEmail());
		Vector items = new Vector();
		for (Object o : c.getOrders()) {
			items.add(((Order) o).getItem());
		}
		// The orders are sorted before comparing, so their order in the XML does not matter.
		assertEquals(List.of("item10", "item11"), items.stream().sorted().toList());
		assertFalse(graph("n").toXml(false, false).contains("orders"));
	}

	@Test
	void translationDictionaryRenamesAndDrops() throws Exception {
		// The dictionary renames the Client element to Customer and its fullName to name. Mapping
		// "note" to null drops that element.
		NullWrapperDictionary dict = new NullWrapperDictionary();
		dict.put("Client", "Customer");
		dict.put("Client.fullName", "name");
		dict.put("note", null);
		Customer c = (Customer) XmlBroker.fromXml("<Client><id>5</id><fullName>Zed</fullName><note>x</note></Client>", dict).firstElement();
		assertEquals(5, c.getId());
		assertEquals("Zed", c.getName());
		// Mapping Customer to null drops the whole object, so nothing is returned.
		dict.put("Customer", null);
		assertEquals(List.of(), XmlBroker.fromXml("<Customer><id>5</id></Customer>", dict));
		// An element the Customer map does not know makes the parse fail.
		assertThrows(XmlParsingException.class, () -> XmlBroker.fromXml("<Customer><bogus>1</bogus></Customer>"));
	}

	@Test
	void parserIsChosenByProperty() throws Exception {
		String xml = graph("n").toXml(true, false);
		try {
			// The Xerces DOMParser reads the same text. With the parameter set to null, parsing
			// fails, and finally sets it back to DocumentBuilder.
			sys.setSystemParameterNamed("XML_PARSER_CLASS", "org.apache.xerces.parsers.DOMParser");
			read(xml);
			sys.setSystemParameterNamed("XML_PARSER_CLASS", null);
			assertThrows(XmlParsingException.class, () -> XmlBroker.fromXml(xml));
		} finally {
			sys.setSystemParameterNamed("XML_PARSER_CLASS", "javax.xml.parsers.DocumentBuilder");
		}
	}

	@Test
	void readsFilesAndAppendsDumps(@TempDir Path dir) throws Exception {
		// Files.writeString writes UTF-8, and the non-ASCII name must survive the write and the
		// read.
		Path file = Files.writeString(dir.resolve("in.xml"), graph("Zoë").toXml(true, true));
		Customer c = (Customer) XmlBroker.fromXmlFile(file.toString(), new NullWrapperDictionary()).firstElement();
		assertEquals("Zoë", c.getName());
		String log = dir.resolve("dump.xml").toString();
		// The two calls append to the same file: there is one XML declaration, two Customer
		// elements, and the second label appears.
		XmlBroker.logToXml(c, log, false, "first");
		XmlBroker.logToXml(c, log, false, "second");
		String text = Files.readString(Path.of(log));
		assertEquals(1, text.split("<\\?xml").length - 1);
		assertEquals(2, text.split("<Customer>").length - 1);
		assertTrue(text.contains("second"));
	}

	@Test
	void associationWithItsOwnXmlNameRoundTrips() throws Exception {
		JDBAssociationMap orders = sys.getMapForClassName(P + "Customer").getAssociationMap("orders");
		// The orders role is written as a purchases element and read back. The shared map's XML
		// name is reset in finally.
		orders.setXmlName("purchases");
		try {
			String xml = graph("n").toXml(true, true);
			assertTrue(xml.contains("<purchases>"));
			read(xml);
		} finally {
			orders.setXmlName(null);
		}
	}
}
