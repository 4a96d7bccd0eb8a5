/*
 * Tests JDBJavaCodeGenerator. Two hand-built maps, Customer with a helper table and Order, are
 * generated into Java sources and an initializer. The sources are compiled with the system
 * compiler, the schema is reloaded from the generated initializer, and each rebuilt map is
 * compared with the original through one descriptive string. Other tests cover regenerating files
 * that hold developer code, unbalanced ownership markers, a getter the developer already wrote, an
 * initializer without a package, and deleteOutDir. The generator reports errors through a window
 * that collects them.
 */
package com.cyremex.jdb.ui;

import static com.cyremex.jdb.testmodel.Shop.attr;
import static org.junit.jupiter.api.Assertions.*;

import com.cyremex.frame.ui.OVWindowInterface;
import com.cyremex.jdb.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JDBJavaCodeGeneratorTest {

	@TempDir
	File tmp;

	/**
	 * JUnit creates a new instance for each test, so each test collects its own error messages.
	 */
	Vector errors = new Vector();

	/**
	 * Mirrors the Shop helpers but uses package gen and the initializer gen.GenMaps.
	 */
	static JDBClassMap map(String name, String table) {
		JDBClassMap map = new JDBClassMap();
		map.setClassName("gen." + name);
		map.setTableName(table);
		map.setXmlName("Gen" + name);
		map.setJavaSuperclassName("com.cyremex.jdb.JDBPersistentObject");
		map.setMapInitializerClassName("gen.GenMaps");
		return map;
	}

	static JDBAssociationMap role(JDBClassMap map, String role, String target, String cardinality, String fk, String targetKey) {
		JDBAssociationMap a = new JDBAssociationMap();
		a.setRoleName(role);
		a.setTargetClassName("gen." + target);
		a.setTargetCardinality(cardinality);
		a.addForeignKey(fk, targetKey);
		map.addAssociation(a);
		return a;
	}

	static JDBClassMap[] maps() {
		JDBClassMap customer = map("Customer", "GEN_CUSTOMER");
		// The quote and backslash check escaping in the generated string literals. The two-line
		// documentation on name checks it as well.
		customer.setAdditionalWhereClause("NAME <> 'a\"\\b'");
		customer.isTableCache(true);
		customer.limitInstancesTo(50);
		attr(customer, "id", "ID", "IntegerBinder", true);
		attr(customer, "name", "NAME", "StringBinder", false).setUserDocumentation("two\nlines");
		role(customer, "orders", "Order", "m", "id", "customerId").setOrderBy("ID DESC");
		JDBHelperMap info = new JDBHelperMap();
		info.setClassName("gen.Customer");
		info.setTableName("GEN_CUSTOMER_INFO");
		customer.addHelper(info);
		attr(info, "id", "ID", "IntegerBinder", true);
		attr(info, "email", "EMAIL", "StringBinder", false).setXmlName("mail");
		JDBClassMap order = map("Order", "GEN_ORDERS");
		attr(order, "id", "ID", "IntegerBinder", true);
		attr(order, "customerId", "CUSTOMER_ID", "IntegerBinder", false).setNotNullable(true);
		attr(order, "item", "ITEM", "StringBinder", false).isReadOnly(true);
		role(order, "customer", "Customer", "1", "customerId", "id").setRefreshRole(true);
		return new JDBClassMap[] { customer, order };
	}

	void generate(File in, File out) {
		Vector info = new Vector();
		JDBClassMap[] maps = maps();
		for (int i = 0; i < maps.length; i++) info.addElement(new JDBMapGenerationInfo(maps[i], true, true));
		OVWindowInterface window = new OVWindowInterface() {
			public void showError(String message) { errors.addElement(message); }
		};
		// Existing sources are read from the in path, and the output goes to the out path. run
		// executes on the calling thread, so the files exist when it returns.
		new JDBJavaCodeGenerator(info, null, out.getPath(), in.getPath(), null, window).run();
	}

	/**
	 * The arguments are -d dir, -cp with the test classpath, then gen/Name.java under out for each
	 * name. A result of 0 means the compile succeeded.
	 */
	static int compile(File dir, File out, String... names) {
		dir.mkdirs();
		String[] args = new String[names.length + 4];
		args[0] = "-d"; args[1] = dir.getPath(); args[2] = "-cp"; args[3] = System.getProperty("java.class.path");
		for (int i = 0; i < names.length; i++) args[i + 4] = new File(out, "gen/" + names[i] + ".java").getPath();
		return ToolProvider.getSystemJavaCompiler().run(null, null, null, args);
	}

	/**
	 * Joins every mapping setting of the class, its helper maps and its roles into one string, so
	 * a single assertEquals compares a map with its rebuilt copy. The main map goes first, ahead
	 * of its helpers.
	 */
	static String describe(JDBClassMap m) {
		StringBuffer sb = new StringBuffer(m.getJavaName() + m.getJavaSuperclassName() + m.getMapInitializerClassName() + m.getBrokerClassName() + m.getXmlName() + m.getAdditionalWhereClause() + m.isTableCache() + m.isCacheUsed() + m.getRowsNbrLimit());
		Vector maps = new Vector(m.getHelperMaps());
		maps.insertElementAt(m, 0);
		for (int i = 0; i < maps.size(); i++) {
			JDBClassMap t = (JDBClassMap) maps.elementAt(i);
			sb.append("|" + t.getJavaName() + " " + t.getTableName());
			for (int k = 0; k < t.getAttributeMaps().size(); k++) {
				JDBAttributeMap a = (JDBAttributeMap) t.getAttributeMaps().elementAt(k);
				sb.append(";" + a.getJavaName() + a.getDatabaseName() + a.isPrimaryKey() + a.getAttributeRetrieverClass() + a.getAttributeSaverClass() + a.isReadOnly() + a.isNotNullable() + a.getXmlName() + a.getUserDocumentation());
			}
		}
		for (int k = 0; k < m.getAssociationMaps().size(); k++) {
			JDBAssociationMap r = (JDBAssociationMap) m.getAssociationMaps().elementAt(k);
			sb.append(";" + r.getRoleName() + r.getTargetClassName() + r.getTargetCardinality() + r.getForeignKeyAttributes() + r.getTargetKeyAttributes() + r.getOrderBy() + r.getRefreshRole());
		}
		return sb.toString();
	}

	@Test
	void generatedClassesCompileAndTheInitializerRebuildsTheMaps() throws Exception {
		generate(tmp, tmp);
		assertEquals(new Vector(), errors);
		// The classes are compiled into the test classes directory, so reInitializeSchema can load
		// gen.GenMaps from the classpath.
		File classes = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		assertEquals(0, compile(classes, tmp, "Customer", "Order", "GenMaps"));

		JDBSystem system = JDBSystem.getInstance();
		// The earlier initializers are restored in finally, so the later tests keep the Shop
		// schema.
		String[] previous = system.getInitializerClassNames();
		try {
			system.reInitializeSchema("gen.GenMaps");
			JDBClassMap[] maps = maps();
			for (int i = 0; i < maps.length; i++) {
				JDBClassMap rebuilt = system.getMapForClassName(maps[i].getJavaName());
				assertEquals(describe(maps[i]), describe(rebuilt));
				String report = system.checkForErrors(rebuilt);
				assertTrue(report.indexOf("SUCCESSFULLY checked") >= 0, report);
			}
		} finally {
			system.reInitializeSchema(previous);
		}
	}

	@Test
	void secondRunKeepsDeveloperCodeOnceAndRewritesTheGeneratedPart() throws Exception {
		generate(tmp, tmp);
		File file = new File(tmp, "gen/Customer.java");
		String source = new String(Files.readAllBytes(file.toPath()));
		// Mimics a developer's edits: an implements clause, a stale field placed in the generated
		// part, and a method added before the closing brace.
		source = source.replace("JDBPersistentObject\r\n", "JDBPersistentObject implements java.lang.Cloneable\r\n")
			.replace("\tprivate java.lang.String name;", "\tprivate java.lang.String name;\r\n\tint stale;");
		source = source.substring(0, source.lastIndexOf("}")) + "\tpublic int developer() { return 1; }\r\n}";
		Files.write(file.toPath(), source.getBytes());

		// The second run keeps the developer's clause and method exactly once and drops the stale
		// field. A third run writes the same text again.
		generate(tmp, tmp);
		String second = new String(Files.readAllBytes(file.toPath()));
		assertEquals(1, second.split("implements java.lang.Cloneable", -1).length - 1);
		assertEquals(1, second.split("public int developer\\(\\)", -1).length - 1);
		assertEquals(-1, second.indexOf("stale"));
		generate(tmp, tmp);
		assertEquals(second, new String(Files.readAllBytes(file.toPath())));
		assertEquals(0, compile(new File(tmp, "classes"), tmp, "Customer", "Order"));
		assertEquals(new Vector(), errors);
	}

	@Test
	void unbalancedOwnershipMarkersStopTheRun() throws Exception {
		// The existing source opens an ownership block and never closes it. The run reports a
		// single Unbalanced error and writes no output file.
		File in = new File(tmp, "in/gen");
		in.mkdirs();
		Files.write(new File(in, "Customer.java").toPath(), ("package gen;\npublic class Customer extends com.cyremex.jdb.JDBPersistentObject\n{\n"
			+ JDBMapGenerationInfo.ownershipClassCommentBegin + "\n}\n").getBytes());
		File out = new File(tmp, "out");
		generate(in.getParentFile(), out);
		assertEquals(1, errors.size());
		assertTrue(((String) errors.elementAt(0)).indexOf("Unbalanced") >= 0);
		assertFalse(new File(out, "gen/Customer.java").exists());
	}

	@Test
	void aGetterDeclaredByTheDeveloperIsNotGeneratedTwice() throws Exception {
		// The developer already declares getName, so the generated source holds only one getName(
		// and still compiles.
		File in = new File(tmp, "in/gen");
		in.mkdirs();
		Files.write(new File(in, "Customer.java").toPath(), ("package gen;\npublic class Customer extends com.cyremex.jdb.JDBPersistentObject\n{\n"
			+ "\tpublic String getName() { return \"fixed\"; }\n}\n").getBytes());
		File out = new File(tmp, "out");
		generate(in.getParentFile(), out);
		String source = new String(Files.readAllBytes(new File(out, "gen/Customer.java").toPath()));
		assertEquals(1, source.split("getName\\(", -1).length - 1);
		assertEquals(0, compile(new File(tmp, "classes"), out, "Customer", "Order"));
	}

	@Test
	void anInitializerWithoutAPackageHasNoPackageLine() throws Exception {
		// Empty generation info and an initializer name with no package. The file starts with its
		// class comment and has no package line.
		new JDBJavaCodeGenerator(new Vector(), null, tmp.getPath(), tmp.getPath(), null, null).generateMap(0, new Vector(java.util.List.of("GenMaps")));
		String source = new String(Files.readAllBytes(new File(tmp, "GenMaps.java").toPath()));
		assertTrue(source.startsWith("/**") && source.contains("public class GenMaps "), source);
	}

	@Test
	void deleteOutDirRemovesOnlyJavaFiles() throws Exception {
		File sub = new File(tmp, "a");
		sub.mkdirs();
		File[] files = { new File(tmp, "Z.java"), new File(sub, "X.java"), new File(sub, "Y.txt") };
		for (int i = 0; i < files.length; i++) files[i].createNewFile();
		JDBJavaCodeGenerator.deleteOutDir(tmp.getPath(), true);
		assertFalse(files[0].exists());
		assertFalse(files[1].exists());
		assertTrue(files[2].exists());
	}
}
