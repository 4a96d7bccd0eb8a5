package com.cyremex.jdb;

import com.cyremex.util.MyTimestamp;
import com.cyremex.util.NullWrapperDictionary;
import com.cyremex.util.ObjectAccessException;
import com.cyremex.util.String2;
import com.cyremex.util.XmlParsingException;
import com.cyremex.util.XmlTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class to serialize and deserialize objects from and to xml
 * 
 */
public class XmlBroker {

	/**
	 * Factory method to instantiate objects from xml source, using an empty
	 * translation dictionary
	 * 
	 * @param xmlSource
	 * @return a vector of JDBPersistentObjects
	 * @throws ObjectAccessException
	 * @throws XmlParsingException
	 */
	public static Vector fromXml(String xmlSource)
			throws ObjectAccessException, XmlParsingException {
		return fromXml(xmlSource, new NullWrapperDictionary());
	}

	/**
	 * Factory method to instantiate objects from xml source, using the
	 * translation dictionary passed as second argument
	 * 
	 * @param xmlSource
	 * @param translationDict
	 * @return a vector of JDBPersistentObjects
	 * @throws ObjectAccessException
	 * @throws XmlParsingException
	 */
	public static Vector fromXml(String xmlSource,
			NullWrapperDictionary translationDict)
			throws ObjectAccessException, XmlParsingException {

		// variables
		Vector objects = new Vector();
		Element root;
		JDBPersistentObject tempPO;
		String xmlName;
		Element element;


		root = getXMLRootElement(xmlSource);
		xmlName = root.getTagName().trim();
		
		// A null translation for the root yields an empty vector, not an error.
		if (translationDict.containsKey(xmlName)){
			xmlName = (String)translationDict.get(xmlName);
			if (xmlName == null){
				return objects;
			}
		}

		JDBClassMap aMap = (JDBClassMap) JDBSystem.getInstance()
				.getXmlNameMapsHolder().get(xmlName);

		if (aMap == null) {
			aMap = (JDBClassMap) JDBSystem.getInstance().getJavaMapsHolder()
					.get(xmlName);

		}

		// A root tag that maps to a class is read as one object. Any other root is treated as a
		// wrapper whose child elements are each an object. Each child starts with a fresh identity
		// table, so duplicates are merged only within one child's subtree.
		if (aMap != null) {
			tempPO = fromXml(root, translationDict, null);
			if (tempPO != null) {
				objects.addElement(tempPO);
			}
		} else {
			NodeList listOfElements = root.getChildNodes();
			Vector elements = XmlTools.getElementsList(listOfElements);
			for (int i = 0; i < elements.size(); i++) {
				//-- gets the Element object from the Vector
				element = (Element)elements.elementAt(i);
				tempPO = fromXml(element, translationDict, null);
				if (tempPO != null) {
					objects.addElement(tempPO);
				}
			}
		}

		return objects;
	}

	/**
	 * private recursive method to instantiate objects using the JDB mapping
	 * info
	 * 
	 * @param poElement
	 * @param translationDict
	 * @return JDBPersistentObject
	 * @throws ObjectAccessException
	 * @throws XmlParsingException
	 */
	private static JDBPersistentObject fromXml(Element poElement,
			NullWrapperDictionary translationDict, Hashtable allObjects)
			throws ObjectAccessException, XmlParsingException {

		JDBPersistentObject po = null;
		JDBPersistentObject old = null;
		if (allObjects == null) {
			allObjects = new Hashtable();
		}
		String xmlName = poElement.getTagName().trim();
		String beforeTranslationClassTagName = xmlName;
		Element attributeElement;
		
		// A key mapped to null means "ignore this element"; containsKey is checked first because
		// get alone cannot tell a null entry from a missing key.
		if (translationDict.containsKey(xmlName)){
			xmlName = (String)translationDict.get(xmlName);
			if (xmlName == null){
				return null;
			}
		}
		

		// Tags are matched against XML names first, then against Java class names.
		JDBClassMap aMap = (JDBClassMap) JDBSystem.getInstance()
				.getXmlNameMapsHolder().get(xmlName);

		if (aMap == null) {
			aMap = (JDBClassMap) JDBSystem.getInstance().getJavaMapsHolder()
					.get(xmlName);

		}

		if (aMap == null) {
			throw new XmlParsingException(
					"Cannot find a class map for xml tag named: " + xmlName);
		}

		
		po = aMap.getBroker().instantiateClient(aMap);

		NodeList listOfAttributeElements = poElement.getChildNodes();
		Vector attributeElements = XmlTools
				.getElementsList(listOfAttributeElements);
		for (int i = 0; i < attributeElements.size(); i++) {
			//-- gets the Element object from the Vector
			attributeElement = (Element)attributeElements.elementAt(i);
			xmlName = attributeElement.getTagName().trim();
			
			
			if (translationDict.containsKey(xmlName)){
				xmlName = (String)translationDict.get(xmlName);
				if (xmlName == null){
					continue;
				}
			}

			// Class-qualified keys use the class tag before translation plus the attribute name
			// after the plain lookup. For example "Order.qty" can rename qty only inside Order; a
			// null entry drops it there.
			if (translationDict.containsKey(beforeTranslationClassTagName
					+ "." + xmlName)) {
				xmlName = (String) translationDict
						.get(beforeTranslationClassTagName + "." + xmlName);
				if (xmlName == null)
					continue;
			}

			JDBAttributeMap attributeMap = aMap
					.findAttributeMapForXmlName(xmlName);

			if (attributeMap == null) {
				attributeMap = aMap.findJavaAttributeMapFor(xmlName);
			}

			// Attributes of helper tables are written by toXml too, so they are read back here.
			for (int h = 0; attributeMap == null && h < aMap.getHelperMaps().size(); h++) {
				JDBClassMap helper = (JDBClassMap) aMap.getHelperMaps().elementAt(h);
				attributeMap = helper.findAttributeMapForXmlName(xmlName);
				if (attributeMap == null) {
					attributeMap = helper.findJavaAttributeMapFor(xmlName);
				}
			}

			// Names that are not attributes must resolve to an association, or parsing fails.
			if (attributeMap == null) {
				// found a relation
				JDBAssociationMap assocMap = aMap
						.getAssociationMapFromInheritanceTreeForXmlName(xmlName);
				if (assocMap == null) {
					assocMap = aMap
							.getAssociationMapFromInheritanceTree(xmlName);
				}

				if (assocMap == null) {
					throw new XmlParsingException(
							"Cannot find attribute or relationship map for: "
									+ xmlName
									+ " in the context of: "
									+ aMap.getJavaName()
									+ " (You can ignore it by adding a null entry under this name in the translation dictionary).");
				}


				Vector relPos = new Vector();
				JDBPersistentObject relPo = null;

				NodeList listOfElements = attributeElement.getChildNodes();
				Vector elements = XmlTools.getElementsList(listOfElements);
				for (int k = 0; k < elements.size(); k++) {
					//-- gets the Element object from the Vector
					Element element = (Element)elements.elementAt(k);
					relPo = fromXml(element, translationDict, allObjects);
					relPos.addElement(relPo);
				}

				// For a unary role only the last child element's object is set, and only if it is
				// non-null.
				if (assocMap.isUnaryRelation() && relPo != null) {
					assocMap.invokeRoleSetter(po, new Object[] { relPo }, true);
				}

				// Many-valued roles receive the whole vector, which may hold null entries for
				// children translated to null.
				if (!assocMap.isUnaryRelation()) {
					assocMap
							.invokeRoleSetter(po, new Object[] { relPos }, true);
				}
			} else {

				String stringValue = XmlTools.getValue(attributeElement);
				Object value = attributeMap.getAttributeRetriever()
						.retrieveFromXmlString(stringValue);
				attributeMap.invokeSetter(po, attributeMap.setterName(),
						new Object[] { value }, aMap.getJavaName());

				// The identity lookup runs once, after the first attribute set while the object
				// reports itself identifiable. Registering a new object stores a placeholder in
				// old so later attributes do not re-key it. On a hit, po switches to the
				// registered instance, and the remaining child elements are set on that instance.
				if (po.isIdentifiable() && old == null) {
					old = (JDBPersistentObject) allObjects.get(po
							.uniqueSignaturePK());
					if (old == null) {
						allObjects.put(po.uniqueSignaturePK(), po);
						old = new JDBPersistentObject();
					} else {
						po = old;
					}
					
				}
			}
		}
		return po;
	}

	/**
	 * Factory method that reads an xml file and instantiates the object.
	 * 
	 * @param fileName
	 * @param translationDict
	 * @return Vector of JDBPersistentObjects
	 * @throws ObjectAccessException
	 * @throws XmlParsingException
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static Vector fromXmlFile(String fileName,
			NullWrapperDictionary translationDict)
			throws ObjectAccessException, XmlParsingException, IOException,
			FileNotFoundException {

		File inFile = new File(fileName);
		BufferedReader inStream = null;
		String fileContent = null;

		try {
			inStream = new BufferedReader(
					new FileReader(inFile));
			// The buffer is sized from File.length(), which counts bytes; a file with multi-byte
			// characters holds fewer chars, so only the chars read are kept.
			int fileLength = (int) inFile.length();
			char[] cbuf = new char[fileLength];
			int read = inStream.read(cbuf, 0, fileLength);

			fileContent = new String(cbuf, 0, Math.max(read, 0));

		} finally {
			if (inStream != null) inStream.close();
		}

		return fromXml(fileContent, translationDict);

	}

	/**
	 * This method returns the root Element from xml string using reflection to
	 * allow the choice of the xml parser (XML_PARSER_CLASS system parameter).
	 * A new parser instance is created on each call.
	 * 
	 * @param xmlString
	 * @return Element
	 * @throws XmlParsingException
	 */
	private static Element getXMLRootElement(String xmlString)
			throws XmlParsingException {

		String parserClassName = JDBSystem.getInstance()
				.getSystemParameterNamed(JDBSystem.PROP_XML_PARSER_CLASS);

		Class parserClass;

		Document doc = null;

		// XML_PARSER_CLASS must be set; its value picks either the JAXP path or a reflective
		// parser.
		if (parserClassName == null) {
			throw new XmlParsingException(
					"Must define an xml parser in the objectview properties file");
		}

		if (parserClassName.trim().equals("javax.xml.parsers.DocumentBuilder")) {

			try {
				// External general and parameter entities are disabled and entity references are
				// not expanded, so parsing never reads outside the given string.
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setExpandEntityReferences(false);
				DocumentBuilder parser = factory
						.newDocumentBuilder();
				doc = parser.parse(new InputSource(
						new StringReader(xmlString)));
			} catch (ParserConfigurationException ex) {
				throw new XmlParsingException("Exception parsing xml.", ex);
			} catch (SAXException ex) {
				throw new XmlParsingException("Exception parsing xml.", ex);
			} catch (IOException ex) {
				throw new XmlParsingException("Exception parsing xml.", ex);
			}

		} else {
			try {
				Method parse; // parser's parse method
				Object parser = null;

				// The reflective parser must expose parse(InputSource) and getDocument(). A no-arg
				// constructor is tried first, then a single-String constructor.
				parserClass = Class.forName(parserClassName.trim());

				try {
					parser = parserClass.newInstance();
				} catch (InstantiationException e) {
					Constructor con;
					con = parserClass
							.getDeclaredConstructor(new Class[] { String.class });
					if (con != null) {
						parser = con.newInstance(new Object[] { "xml parser" });
					} else {
						throw new XmlParsingException(
								"Cannot instantiate parser: " + parserClassName);
					}
				}

				parse = parserClass.getMethod("parse", new Class[] { InputSource.class });

				// Invoke the parsing

				StringReader sr = new StringReader(xmlString);
				parse.invoke(parser, new Object[] { new InputSource(sr) });

				Method getDocument = parserClass.getMethod("getDocument",
						new Class[] {});
				doc = (Document) getDocument.invoke(parser, new Object[] {});

			} catch (InvocationTargetException ex) {
				throw new XmlParsingException("Exception parsing xml.", ex);
			} catch (IllegalAccessException ex) {
				throw new XmlParsingException("Exception parsing xml.", ex);
			} catch (NoSuchMethodException ex) {
				throw new XmlParsingException("Exception parsing xml.", ex);
			} catch (InstantiationException ex) {
				throw new XmlParsingException("Exception parsing xml.", ex);
			} catch (ClassNotFoundException ex) {
				throw new XmlParsingException("Exception parsing xml.", ex);
			}

		}

		return doc.getDocumentElement();

	}

	/**
	 * Writes pretty printed xml for the given JDBPersistentObject to the given
	 * filename. If the file name is empty or null the system's xml error log
	 * will be used. NOTE: this method appends to the file without checking if
	 * there is already an entry for the object being saved.
	 * 
	 * @param obj
	 * @param filename
	 * @param saveAll
	 * @param commentString
	 * @throws FileNotFoundException
	 */
	protected static void logToXml(JDBPersistentObject obj, String filename,
			boolean saveAll, String commentString) throws FileNotFoundException {
		
		if (obj == null)
			return;
		
		PrintWriter outWriter = null;
		String xmlFile = null;

		if (filename == null || filename.length() == 0) {
			xmlFile = JDBSystem.getInstance().getXMLErrorLogName();
		} else {
			xmlFile = filename;
			// Both separator styles are rewritten to the platform separator, so either can appear
			// in filename.
			xmlFile = String2.replaceAll(xmlFile, "/", System.getProperty(
				"file.separator"));
			xmlFile = String2.replaceAll(xmlFile, "\\", System.getProperty(
				"file.separator"));
		}

		if (xmlFile == null || xmlFile.length() == 0)
			return;

		try {
			// Existence is checked before opening because the append stream creates the file. The
			// XML declaration is written only to a new file.
			boolean xmlFileExists = new File(xmlFile).exists();

			outWriter = new PrintWriter(
				new FileOutputStream(xmlFile, true));

			if (!xmlFileExists) {
				outWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
					+ JDBSystem.LINE_SEPARATOR);
			}

			outWriter.println("<!--");
			outWriter.println("Thread: "
				+ Thread.currentThread().toString()
				+ " @:"
				+ MyTimestamp.now() 
				+ " @:" + obj);

			if (commentString != null) {
				outWriter.println(commentString);
			}
			outWriter.println("-->");

			outWriter.println(obj.toXml(saveAll, true));

		} catch (FileNotFoundException fe) {

			String text = "Cannot find, or create file: ";

			// For the default dump name the absolute path under user.dir is printed, to show where
			// the relative file was looked for.
			if (xmlFile.equals(JDBSystem.XML_ERROR_DUMP_FILENAME)) {
				System.out.println(text + System.getProperty("user.dir")
					+ System.getProperty("file.separator")
					+ xmlFile);
			} else {
				System.out.println(text + xmlFile);
			}
			throw fe;

		} finally {

			if (outWriter != null) {
				outWriter.flush();
				outWriter.close();
			}
		}

	}

	/**
	 * Static method to create xml representation of the JDBPersistentObject
	 * passed as first argument. The method accepts additional arguments to
	 * determine whether related objects will be included and what will be the
	 * indentation to apply to the xml string. This is a recursive method.
	 * 
	 * @param poObject
	 * @param includeRelations
	 * @param allObjects
	 * @param indentLevel
	 * @return String
	 */
	public static String toXml(JDBPersistentObject poObject,
			boolean includeRelations, Hashtable allObjects, int indentLevel) {

		// Visited edges are keyed as parentSignature + roleName + childSignature. Each edge is
		// written at most once, so recursion ends even on cyclic graphs, while one object can
		// still appear under different parents or roles.
		JDBClassMap classMap = poObject.map();

		if (classMap == null)
			throw new MappingException(
					"Persistent Class Map not found for " + poObject);

		if (allObjects == null) {
			allObjects = new Hashtable();
			// Seeds the table with the root's self-edge when the caller passes null.
			allObjects.put(poObject.uniqueSignature() + "->"
					+ poObject.uniqueSignature(), poObject);
		}

		String s = "";
		String crlf = "\r\n";
		String indent = "";
		String tab = "   ";

		for (int i = 0; i < indentLevel; i++) {
			indent += tab;
		}

		s += indent + "<" + classMap.dtdName() + ">" + crlf;

		Vector maps = classMap.allRelatedMaps(true);
		for (int i = 0; i < maps.size(); i++) {

			JDBClassMap map = (JDBClassMap) maps.elementAt(i);
			for (int j = 0; j < map.getAttributeMaps().size(); j++) {

				JDBAttributeMap attribMap = (JDBAttributeMap) map
						.getAttributeMaps().elementAt(j);
				String attributeToXmlString = attribMap.toXmlFor(poObject);

				// Attributes whose XML rendering is empty are omitted.
				if (attributeToXmlString.length() != 0) {
					s += indent + tab + tab + attributeToXmlString;
				}
			}
		}

		if (!includeRelations) {
			s += indent;
			s += "</" + classMap.dtdName() + ">" + crlf;
			return s;
		}

		// Adds two levels when roles exist: the role tag sits at indent + one tab, related objects
		// at indent + two tabs. For example level 1 becomes 3, i.e. nine spaces.
		indentLevel = indentLevel
				+ (poObject.getRoleBrokers().size() > 0 ? 2 : 0);

		for (int i = 0; i < poObject.getRoleBrokers().size(); i++) {

			JDBRoleBroker roleBroker = (JDBRoleBroker) poObject.getRoleBrokers()
					.elementAt(i);
			Vector role = roleBroker.getRoleAsVector();

			// The role wrapper tag is written only when at least one member has an unvisited edge,
			// so no empty role elements are produced.
			boolean hasRoles = false;
			for (int j = 0; j < role.size(); j++) {
				JDBPersistentObject obj = (JDBPersistentObject) role
						.elementAt(j);
				if (allObjects
						.get(poObject.uniqueSignature()
								+ roleBroker.getAssociationMap().getRoleName()
								+ obj.uniqueSignature()) == null) {
					hasRoles = true;
					break;
				}
			}

			if (!hasRoles)
				continue;

			s += indent + tab + "<" + roleBroker.getAssociationMap().dtdName()
					+ ">" + crlf;

			for (int j = 0; j < role.size(); j++) {
				JDBPersistentObject obj = (JDBPersistentObject) role
						.elementAt(j);

				if (allObjects
						.get(poObject.uniqueSignature()
								+ roleBroker.getAssociationMap().getRoleName()
								+ obj.uniqueSignature()) == null) {
					// Marks the edge before recursing so a cycle back through this edge stops.
					allObjects.put(poObject.uniqueSignature()
							+ roleBroker.getAssociationMap().getRoleName()
							+ obj.uniqueSignature(), obj);
					s += toXml(obj, includeRelations, allObjects, indentLevel);
				}
			}

			s += indent + tab + "</"
					+ roleBroker.getAssociationMap().dtdName() + ">" + crlf;
		}

		s += indent;

		s += "</" + classMap.dtdName() + ">" + crlf;

		return s;

	}
}
