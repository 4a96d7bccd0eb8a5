/*
 * Holds the process-wide configuration and hands out database sessions. getInstance creates one
 * lazily built object. Its initialize method reads the properties into a static dictionary,
 * resolving macros as it goes. It then loads the JDBC driver, builds the internal connection pool,
 * loads the mapping schema and sets up instance tracing, in that order. acquireConnection reuses a
 * session bound to the current thread, or opens one from a JNDI DataSource or from the internal
 * pool; releaseConnection returns it the same way. Schema accessors wait on this object's monitor
 * while a schema load is in progress.
 */
package com.cyremex.jdb;

import com.cyremex.jdb.ui.Workbench;
import com.cyremex.log.StackTraceDumper;
import com.cyremex.util.EnfinDictionary;
import com.cyremex.util.Evaluator;
import com.cyremex.util.MyTimestamp;
import com.cyremex.util.ObjectPoolAcquireException;
import com.cyremex.util.ObjectPoolException;
import com.cyremex.util.PooledObjectCreateException;
import com.cyremex.util.String2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * This core interface provides access to JDB configuration repositories and methods used to acquire and free
 * JDBSession objects for client applications.
 * <p>
 * Configuration is read from the properties file whose URL is given by the "objectview.config" system property,
 * or otherwise from the "objectview" resource bundle.
 * <p>
 * You can read these properties by calling: JDBSystem.getInstance().getSystemParameterNamed(&lt;Property Name&gt;).
 * <p>
 * Property values may use macros:
 * <ul>
 * <li>@systemProperty(name) - the value of the given Java system property.
 * <li>@classMethod(className,methodName,param1,param2,...) - the result of calling the static method
 * methodName of className with the given parameters.
 * <li>(key?value)result - values starting with "(" are evaluated after all other entries are loaded; the property
 * is set to result when the parameter key equals value.  Several such expressions can be separated by ":".
 * </ul>
 * <p>
 * When the system property "objectview.properties.requiredversion" is set, the " PROPERTIES_VERSION" entry of the
 * loaded properties must match it.
 */

public class JDBSystem 
{

  /**
   * Base name given to ResourceBundle.getBundle by readPropertyFile when the "objectview.config"
   * system property is not set.
   */
  private static String DEFAULT_PROPERTIES_FILE_NAME = "objectview";
  /**
   * Name of a Java system property, not of a file entry; when it is set, readPropertyFile compares
   * its value with the PROPERTIES_VERSION entry and throws on a mismatch.
   */
  private static final String REQUIRED_PROPERTIES_VERSION = "objectview.properties.requiredversion";
  /**
   * The entry is looked up with exactly this key, leading space included.
   */
  private static final String PROPERTIES_VERSION = " PROPERTIES_VERSION";

  /**
   * A value starting with this is replaced at load time by the result of a static method call,
   * through evaluatePropertyValue.
   */
  public static final String PARAMETER_MACRO_START_STRING = "@classMethod";
  /**
   * A value starting with this is held back by the property readers and evaluated by
   * evaluateKeyMacro once all other entries are stored. The macro parsers also strip this marker
   * and CONDITIONAL_MACRO_END from the macro text.
   */
  private static final String CONDITIONAL_MACRO_START = "(";
  private static final String CONDITIONAL_MACRO_END = ")";
  public static final String GUID_MACRO_START_STRING = "@GUID";
	/**
	 * A value starting with this is replaced at load time by a Java system property, through
	 * getSystemPropertyValue.
	 */
	public static final String SYSTEM_PROPERTY_MACRO_START_STRING = "@systemProperty";

  /**
   * Bare file name; getXMLErrorLogName puts the configured directory in front of it.
   */
  public static final String XML_ERROR_DUMP_FILENAME = "objectDump.xml";

  public static String LINE_SEPARATOR = System.getProperty("line.separator");

  
  /**
   * Set only by initialize, and only to true; when true, startup messages to System.out are
   * skipped. The driver failure message in loadDriver is printed either way.
   */
  private static boolean quietStartUp = false;
  /**
   * Static store of every loaded parameter, shared by all callers. Keys are property names; blank
   * file values are passed in as null, and setSystemParameterNamed may put in any object.
   */
  private static EnfinDictionary systemParameters = new EnfinDictionary();
	/**
	 * Created by initializeSystemParameters. The connection methods use it only when the
	 * external-pool parameter is false.
	 */
	private static JDBConnectionPool dbConnectionPool;
	/**
	 * True from the start of initializeSchema or reInitializeSchema until both the schema and the
	 * lazy initialization have finished; getSchema waits while it is true.
	 */
	private static boolean loadingSystemInProgressFlag = false;
	/**
	 * Cleared earlier than loadingSystemInProgressFlag, before the lazy initialization runs; it is
	 * only reported through isLoadingSchemaInProgress.
	 */
	private static boolean loadingSchemaInProgressFlag = false;
	/**
	 * Set by loadDriver: true after a successful registration, false when loading fails.
	 */
	private boolean isDriverLoaded = false;
	/**
	 * Null until initializeSchema first runs; reInitializeSchema replaces it with a new object.
	 */
	private JDBMapSchema schema;
	
	/**
	 * True only when initTracingDictionary found at least one class name; it is checked before
	 * tracingClasses is read.
	 */
	private static boolean tracingOn = false;
	/**
	 * Keys are trimmed class names from INSTANCE_TRACING; values are placeholder objects, and only
	 * key membership matters. It stays null until initTracingDictionary runs.
	 */
	private static Hashtable tracingClasses = null;

	public static final boolean COMMIT_DICT_ENABLED = true;

  // LOGIC for JNDI lookup

  private Context ctx = null;
  /**
   * getInitialContext fills ds and ctx when it first creates the context; acquireConnection then
   * takes connections from ds.
   */
  private DataSource ds = null;

  /**
   * Created and initialized by getInstance; set back to null if initialization throws.
   */
  private static JDBSystem instance;

  public static final String VERSION = "6.5.16";
  public static final int MAX_ROWS_RETRIEVED = 1000000;


  //PROPERTIES constants

  public static final String PROP_VERBOSE_MODE = "VERBOSE_MODE";

  /**
   * Read as a Java system property by initialize, not from the properties file.
   */
  public static final String PROP_objectview_quietstartup = "objectview.quietstartup";

  public static final String PROP_INSTANCE_TRACING = "INSTANCE_TRACING";

  public static final String PROP_LOG_TO_XML_IF_SAVE_ERROR = "LOG_TO_XML_IF_SAVE_ERROR";

  public static final String PROP_XML_LOG_FILE_LOCATION = "XML_LOG_FILE_LOCATION";
  public static final String PROP_LOG_SESSION_OPENING_STACK_TRACE = "LOG_SESSION_OPENING_STACK_TRACE";
  public static final String PROP_XML_PARSER_CLASS = "XML_PARSER_CLASS";

  public static final String PROP_DB_CONNECTION_DEBUG = "DB_CONNECTION_DEBUG";
  /**
   * A comma-separated list of initializer class names, which initialize passes to
   * initializeSchema.
   */
  public static final String PROP_JDB_MAPPING_SCHEMA = "JDB_MAPPING_SCHEMA";  //properties file entry

  /**
   * The URL, user id and password are passed to the pool with setSessionParameters in
   * initializeSystemParameters.
   */
  public static final String PROP_DB_CONNECTION_URL = "DB_CONNECTION_URL";
  public static final String PROP_DB_CONNECTION_USER_ID = "DB_CONNECTION_USER_ID";
  public static final String PROP_DB_CONNECTION_PASSWORD = "DB_CONNECTION_PASSWORD";
  public static final String PROP_DB_CONNECTION_CATALOG = "DB_CONNECTION_CATALOG";
  public static final String PROP_DB_CONNECTION_SCHEMA = "DB_CONNECTION_SCHEMA";
	public static final String PROP_CURRENT_SCHEMA = "CURRENT_SCHEMA";

  public static final String PROP_DB_CONNECTION_INIT_SQL = "DB_CONNECTION_INIT_SQL";
  public static final String PROP_DB_CONNECTION_AUTO_COMMIT = "DB_CONNECTION_AUTO_COMMIT";
  public static final String PROP_DB_CONNECTION_EXTERNAL_TRANSACTION_MONITOR = "DB_CONNECTION_EXTERNAL_TRANSACTION_MONITOR";
  /**
   * The five pool entries are parsed as numbers in initializeSystemParameters. Each must be
   * present and numeric, or the parse throws NumberFormatException and initialization fails.
   */
  public static final String PROP_DB_CONNECTION_POOL_EXPIRATION_TIME = "DB_CONNECTION_POOL_EXPIRATION_TIME";
  public static final String PROP_DB_CONNECTION_POOL_INITIAL_SIZE = "DB_CONNECTION_POOL_INITIAL_SIZE";
  public static final String PROP_DB_CONNECTION_POOL_GROW_INCREMENT = "DB_CONNECTION_POOL_GROW_INCREMENT";
  public static final String PROP_DB_CONNECTION_POOL_MAX_SIZE = "DB_CONNECTION_POOL_MAX_SIZE";
  public static final String PROP_DB_CONNECTION_POOL_ACQUIRE_RETRIES = "DB_CONNECTION_POOL_ACQUIRE_RETRIES";
  /**
   * Chooses between a JNDI DataSource and the internal pool in both acquireConnection and
   * releaseConnection. It must be defined, because getBooleanSystemParameterNamed throws for
   * undefined names.
   */
  public static final String PROP_DB_CONNECTION_POOL_USE_EXTERNAL_POOL = "DB_CONNECTION_POOL_USE_EXTERNAL_POOL";

  /**
   * The factory, provider URL and JNDI name are read by getInitialContext. The security principal
   * and credentials constants are not read there.
   */
  public static final String PROP_INITIAL_CONTEXT_FACTORY = "INITIAL_CONTEXT_FACTORY";
  public static final String PROP_PROVIDER_URL = "PROVIDER_URL";
  public static final String PROP_SECURITY_PRINCIPAL = "SECURITY_PRINCIPAL";
  public static final String PROP_SECURITY_CREDENTIALS = "SECURITY_CREDENTIALS";
  public static final String PROP_DATA_SOURCE_JNDI_NAME = "DATA_SOURCE_JNDI_NAME";

  public static final String PROP_UPDATE_CONTROLLER_INCREMENTOR_WILDCARD = "UPDATE_CONTROLLER_INCREMENTOR_WILDCARD";
	public static final String PROP_PRE_INCREMENTOR_SQL = "PRE_INCREMENTOR_SQL";
	public static final String PROP_POST_INCREMENTOR_SQL = "POST_INCREMENTOR_SQL";
	public static final String PROP_EXCLUSIVE_LOCKING_SQL = "EXCLUSIVE_LOCKING_SQL";

  public static final String PROP_JDB_OBJECT_BROKER = "JDB_OBJECT_BROKER";
  public static final String PROP_JDB_OBJECT_BROKER_LIST = "JDB_OBJECT_BROKER_LIST";
  /**
   * Class name given to loadDriver during initializeSystemParameters.
   */
  public static final String PROP_JDB_JDBC_DRIVER = "JDB_JDBC_DRIVER";
  public static final String PROP_JDBC_METADATA_BROKERS = "JDBC_METADATA_BROKERS";
  public static final String PROP_JDB_REQUEST_BROKER = "JDB_REQUEST_BROKER";

  public static final String PROP_DB_TYPE_JAVA_TYPE_TRANSLATION = "DB_TYPE_JAVA_TYPE_TRANSLATION";
  public static final String PROP_FIELD_NAME_JAVA_TYPE_TRANSLATION = "FIELD_NAME_JAVA_TYPE_TRANSLATION";

  public static final String PROP_OBJECTVIEW_RETRIEVE_BINDERS = "OBJECTVIEW_RETRIEVE_BINDERS";
  public static final String PROP_OBJECTVIEW_SAVE_BINDERS = "OBJECTVIEW_SAVE_BINDERS";
  public static final String PROP_JDB_IN_DIR = "JDB_IN_DIR";
  public static final String PROP_JDB_OUT_DIR = "JDB_OUT_DIR";

  /**
   * A comma-separated list parsed by getExcludedTables.
   */
  public static final String PROP_EXCLUDE_TABLES = "EXCLUDE_TABLES";


	/**
	* Private constructor to enforce singleton.
	*/
	private JDBSystem()
	{

	}

	/*
	* Returns a connection.
	*/
	public static JDBSession acquireConnection() throws ObjectPoolException
	{
		// A session already bound to the calling thread is reused while its connection is open, so
		// nested acquire calls on one thread share one session.
		JDBSession aSession = JDBSessionThreadLocal.getSession();

		//if one is found already then return it (not yet officially allocated)
		try{
			// The null test comes first, so getConnection is never called on a missing session; a
			// null session or a closed connection falls through to create a new session.
			if((aSession == null) || aSession.getConnection().isClosed())
			{
				//in this case a brand new session live in a brand new connection
				//based on advice of external pool or  ObjectView pool will be created
			}
			else
			{
				//found an active connection in current thread's context
				return(aSession);
			}
		}catch(SQLException sqle)
		{
			// Only the SQLException from isClosed reaches this point; it is wrapped so callers see
			// the pool's exception type.
			throw new ObjectPoolAcquireException("Error getting a connection from current thread local context",sqle);
		}

		if(JDBSystem.getInstance().getBooleanSystemParameterNamed(PROP_DB_CONNECTION_POOL_USE_EXTERNAL_POOL))
		{
			//use external pool, instead of ObjectView pool
			Connection conn = null;
			try{
				// Called only for its side effect: the first call creates the context and looks up
				// the DataSource into ds, and later calls reuse both.
				JDBSystem.getInstance().getInitialContext();
			}catch(NamingException ne)
			{
				throw new ObjectPoolAcquireException("Error acquiring JDBSession from external pool",ne);
			}

			//we assume that our datasource is already setup and controlled by external pool and we get sessions from that, instead of JDB pool.
			try{
				// Each call asks the DataSource for another connection; pooling is left to
				// whatever stands behind the DataSource.
				conn = JDBSystem.getInstance().ds.getConnection();
			}catch(SQLException sqle)
			{
				throw new ObjectPoolAcquireException("Error getting a connection from external pool",sqle);
			}

			if(conn != null)
			{
				// The debug flag comes from DB_CONNECTION_DEBUG, which must be defined because
				// getBooleanSystemParameterNamed throws otherwise.
				aSession = JDBSession.openSession(conn, JDBSystem.getInstance().getBooleanSystemParameterNamed(JDBSystem.PROP_DB_CONNECTION_DEBUG));
			}
			else
			{
				throw new PooledObjectCreateException("a connection could not be obtained from external pool using JNDI lookup");
			}
		}
		else
		{
			//use ObjectView pool
		  aSession = JDBSystem.getInstance().getConnectionPool().acquireConnection();
		}

		return(aSession);
	}


	/**
	 * Wraps a connection the caller already has. It bypasses the thread-bound session and both
	 * pools.
	 */
	public static JDBSession acquireConnection(java.sql.Connection conn) throws ObjectPoolException
	{
		if(conn == null)
		{
			throw new ObjectPoolException("Connection cannot be null");
		}

		try{
			// The ObjectPoolException thrown for a closed connection is itself caught by the catch
			// below. Callers therefore get "Exception in validating the supplied connection" with
			// the closed-connection exception as its cause.
			if(conn.isClosed())
			{
				throw new ObjectPoolException("Connection cannot be closed");
			}
		}catch(Exception e)
		{
			throw new ObjectPoolException("Exception in validating the supplied connection: ",e);
		}


		JDBSession aSession = JDBSession.openSession(conn, JDBSystem.getInstance().getBooleanSystemParameterNamed(JDBSystem.PROP_DB_CONNECTION_DEBUG));

		return aSession;
	}

	/**
	 * Same as the one-argument overload, but also passes the external transaction monitor flag to
	 * openSession.
	 */
	public static JDBSession acquireConnection(java.sql.Connection conn, boolean externalTransactionMonitor) throws ObjectPoolException
	{
		if(conn == null)
		{
			throw new ObjectPoolException("Connection cannot be null");
		}

		try{
			// As in the overload above, a closed connection ends up wrapped in the validation
			// exception.
			if(conn.isClosed())
			{
				throw new ObjectPoolException("Connection cannot be closed");
			}
		}catch(Exception e)
		{
			throw new ObjectPoolException("Exception in validating the supplied connection: ",e);
		}


		JDBSession aSession = JDBSession.openSession(conn, JDBSystem.getInstance().getBooleanSystemParameterNamed(JDBSystem.PROP_DB_CONNECTION_DEBUG), externalTransactionMonitor);

		return aSession;
	}


	/**
	 * Adds a map.
	 * <br>
	 * <br><b>PRECONDITIONS:</b>
	 * <br>N/A
	 *
	 * @param map The new map.
	 */
	public void addMap(JDBClassMap map)
  //-------------------------------------------------------------------
  {
    // getSchema may block while a schema load is in progress; with no schema loaded, the map is
    // dropped without notice.
    JDBMapSchema schema = getSchema();
		if(schema != null)schema.addMap(map);

    return;
  }



	/**
	 * Checks for errors.
	 * <br>
	 * @return the error text (empty if no errors).
	 *
	 */
	public String checkForErrors()
  //-----------------------------------------------------------------
  {
    // Returns an empty string when no schema is loaded, so callers cannot tell that case from an
    // error-free schema.
    JDBMapSchema schema = getSchema();
		if(schema != null)return(getSchema().checkForErrors());

		return("");
  }



	/**
	 * Checks for errors.
	 * <p>
	 *
	 */
	public String checkForErrors(JDBClassMap aMap)
  //-----------------------------------------------------------------
  {
    JDBMapSchema schema = getSchema();
		// Same behavior as the no-argument version, checked for one map only.
		if(schema != null)return(getSchema().checkForErrors(aMap));

		return("");
  }


	/**
	 * The finally clears ctx even when close throws, so the next getInitialContext builds a new
	 * context and repeats the DataSource lookup.
	 */
	protected synchronized void closeInitialContext() throws NamingException
	{
		if(ctx != null)
		{
			try
			{
				ctx.close();
			}
			finally
			{
				ctx = null;
			}
		}
	}



	/**
	 * Evaluates one "(key?value)result" expression. For example, "(MODE?TEST) x" splits at the
	 * first ")" into result "x" and the text "(MODE?TEST". With the marker dropped that becomes
	 * "MODE?TEST", giving comparison key "MODE" and test value "TEST". If parameter MODE is
	 * "TEST", key is set to "x".
	 */
	private static void evaluateEachKeyMacro(String key, String value)
	{
		final String COMPARISON_TOKEN = "?";

		// Only the first ")" counts; everything after it, trimmed, is the result.
		int index = value.indexOf(CONDITIONAL_MACRO_END);
		if(index == -1)
		{
			throw new PropertyNotFoundRuntimeException("Incorrect syntax for macro: " + value + " in properties file. Please review.");
		}

		String realValue = value.substring(index + 1).trim();
		String macro = value.substring(0, index);

		macro = String2.replaceFirst(macro, CONDITIONAL_MACRO_START, "");

		StringTokenizer st = new StringTokenizer(macro, COMPARISON_TOKEN);

		// The text is split on "?". A third part, as in "(A?B?C)r", is ignored, which makes "B"
		// the test value.
		String comparisonKey = st.nextToken().trim();
		if(!st.hasMoreTokens())
		{
			throw new PropertyNotFoundRuntimeException("Incorrect syntax for macro: " + value + " in properties file. Please review.");
		}
		String testValue = st.nextToken().trim();

		// Reads parameters loaded so far, which is why these expressions are held back. If the
		// referenced key is itself held back, whether it is set yet depends on the unspecified
		// enumeration order of the holding Hashtable.
		String valueForComparison = (String)systemParameters.get(comparisonKey);

		// With no match the key is left as it was; on a first load it stays undefined.
		if(valueForComparison != null && valueForComparison.equals(testValue))
		{
			//comparison successfull, put real value to parameters
			systemParameters.put(key, realValue);
		}
	}


	/**
	 * Splits the value on ":" and evaluates each expression in order; each match overwrites the
	 * last. For "(M?A)x:(M?B)y" with M equal to "B", the key gets "y". A ":" inside a result would
	 * split it as well.
	 */
	private static void evaluateKeyMacro(String key, String value)
	{
		final String SPLIT_TOKEN = ":";

		StringTokenizer st = new StringTokenizer(value, SPLIT_TOKEN);

		while (st.hasMoreElements())
		{
			String subExpr = (String) st.nextElement();
			evaluateEachKeyMacro(key, subExpr.trim());
		}
	}


	public static String evaluatePropertyValue(String methodCallMacroString, String starts_with)
  //----------------------------------------------------------------------
  {
		// A null or blank macro yields null, and the property readers store that null.
		if(methodCallMacroString==null) return(null);
		methodCallMacroString = methodCallMacroString.trim();
		if(methodCallMacroString.length()==0) return(null);

    int index = 0;
    String className = null;
    String methodName = null;
    Vector parameters = new Vector();
    Object result = null;

    methodCallMacroString = String2.replace(methodCallMacroString,starts_with,"");
    methodCallMacroString = String2.replace(methodCallMacroString, CONDITIONAL_MACRO_START, "");
    methodCallMacroString = String2.replace(methodCallMacroString, CONDITIONAL_MACRO_END,"");

    // Commas always separate tokens, so an argument cannot contain a comma.
    StringTokenizer st = new StringTokenizer(methodCallMacroString,",");

    while (st.hasMoreElements())
    //------------------------
    {
      String token = (String)st.nextElement();

      // index counts tokens from 1: token 1 is the class, token 2 the method, and later tokens are
      // arguments.
      if(++index==1) className = token.trim();

      if(index==2) methodName = token.trim();

      if(index>2) parameters.addElement(token.trim());
    }

    // With fewer than two tokens no call is made and null is returned.
    if(className==null || methodName==null) return(null);

		Object[] args = new Object[parameters.size()];
		parameters.copyInto(args);

		try{
			// Any failure of the call becomes a PropertyNotFoundRuntimeException naming the
			// stripped macro text.
			result = Evaluator.eval(null, methodName, args, className);
		}catch(Exception e)
		{
			throw new PropertyNotFoundRuntimeException("Cannot evaluate property: " + methodCallMacroString, e);
		}

    if(result==null) return(null);

    return(result.toString());
  }


	/**
	 * Closes the JNDI context when the object is garbage collected.
	 */
	protected void finalize() throws Throwable
	{
		super.finalize();

		// Recorded before the close, because closeInitialContext sets ctx to null.
		boolean wasOpen = ctx != null;
		closeInitialContext();
		if(wasOpen && !quietStartUp)System.out.println("JNDI context closed");
	}


	/**
	 * Returns all classMaps in a schema.
	 * <br>
	 * <br><b>PRECONDITIONS:</b>
	 * <br>N/A
	 *
	 * @return The requested maps.
	 */
	public Vector getAllClassMaps()
  //-------------------------------------------------------------------
  {
    // Without a schema a new empty Vector is returned, so changes to it are not kept anywhere.
    JDBMapSchema schema = getSchema();
		if(schema != null)return(schema.getAllClassMaps());

		return(new Vector());
  }



	/**
	 * Returns the maps for a table.
	 * <br>
	 * <br><b>PRECONDITIONS:</b>
	 * <br>N/A
	 *
	 * @param tableName The name of the table for which maps are requested.
	 * @return The requested maps.
	 */
	public Vector getAllClassMapsForTable(String tableName)
  //-------------------------------------------------------------------
  {
    JDBMapSchema schema = getSchema();
		// A new empty Vector when no schema is loaded.
		if(schema != null)return(schema.getAllClassMapsForTable(tableName));

		return(new Vector());
  }


  /**
   * True only for "TRUE" or "YES" in any case, so "1" or "on" count as false. Undefined names and
   * blank entries, which are stored as null, throw.
   */
  public boolean getBooleanSystemParameterNamed(String name)
	{
		String s = getSystemParameterNamed(name);
		if(s == null)throw new PropertyNotFoundRuntimeException("parameter named: " + name + " not defined in initialization file");

		return(s.toUpperCase().equals("TRUE") || s.toUpperCase().equals("YES"));
	}

	/**
	 * Null until initializeSystemParameters has run.
	 */
	public JDBConnectionPool getConnectionPool()
	{
		return(dbConnectionPool);
	}

  public Hashtable getDatabaseMapsHolder()
  {
    JDBMapSchema schema = getSchema();
		// Without a schema a new empty table is returned, so changes to it are not kept anywhere.
		if(schema != null) return(schema.getDatabaseMapsHolder());

		return(new Hashtable(100,10));
  }


	public Vector getExcludedTables()
  //--------------------------------
  {
    // An undefined EXCLUDE_TABLES entry gives an empty Vector.
    String excludedTableString= JDBSystem.getInstance().getSystemParameterNamed(JDBSystem.PROP_EXCLUDE_TABLES);
    Vector excludedTables=new Vector();
    if (excludedTableString!= null)
    //-------------------------------
    {
     // Entries are trimmed and upper-cased, so "a, b" yields "A" and "B".
     StringTokenizer st = new StringTokenizer(excludedTableString,",");
     while (st.hasMoreTokens()==true)
     {
       String tableName = st.nextToken();
       excludedTables.addElement(tableName.trim().toUpperCase());
     }
     return excludedTables;
    }
    return excludedTables;
  }

	protected synchronized Context getInitialContext() throws NamingException
	{
		if(ctx == null)
		{
			Hashtable ht = new Hashtable();

			// Each JNDI setting goes into the environment only when it is defined.
			if(JDBSystem.getInstance().getSystemParameterNamed(JDBSystem.PROP_INITIAL_CONTEXT_FACTORY) != null)
			{
				ht.put(Context.INITIAL_CONTEXT_FACTORY, JDBSystem.getInstance().getSystemParameterNamed(JDBSystem.PROP_INITIAL_CONTEXT_FACTORY));
			}
			if(JDBSystem.getInstance().getSystemParameterNamed(JDBSystem.PROP_PROVIDER_URL) != null)
			{
				ht.put(Context.PROVIDER_URL, JDBSystem.getInstance().getSystemParameterNamed(JDBSystem.PROP_PROVIDER_URL));
			}

			if(ht.size() == 0)
			{
				//use default context
				ctx = new InitialContext(); //will look for file (jndi.properties should be on classpath)
			}
			else
			{
				ctx = new InitialContext(ht); //we have some extra info added to the present
			}

			// The lookup runs only when the context is first created. The name must resolve to a
			// DataSource, or the cast throws ClassCastException.
			this.ds = (DataSource) ctx.lookup(JDBSystem.getInstance().getSystemParameterNamed(JDBSystem.PROP_DATA_SOURCE_JNDI_NAME));
		}
		return(ctx);
	}

  public String[]getInitializerClassNames()
  //----------------------------------------------------------------------
  {
    JDBMapSchema schema = getSchema();
		// An empty array when no schema is loaded.
		if(schema != null) return(schema.getInitializerClassNames());

		return(new String[0]);
  }

	/**
	 * Being static and synchronized, this locks the class, so threads arriving during the first
	 * initialization wait for it to succeed or fail.
	 */
	public static synchronized JDBSystem getInstance()
  //---------------------------------------------
  {
    if(instance == null)
    //--------------------
    {
      try{
					// The instance is stored before initialize runs because initialize itself
					// calls getInstance to read parameters. The same thread re-enters this
					// synchronized method and gets the object under construction instead of
					// creating another. An exception from initialize drops the partly initialized
					// instance and reaches the caller, so the next call tries again.
					instance = new JDBSystem();
					instance.initialize();
					// Printed only after initialize has returned without an exception.
					if(quietStartUp == false)System.out.println("ObjectView Persistency Layer version " + JDBSystem.VERSION + " finished initialization");
				}catch(Exception e)
				{
					instance = null;
					throw e;
				}
    }

    return(instance);
	}

	/**
	 * Undefined or blank names throw PropertyNotFoundRuntimeException; non-numeric text throws
	 * NumberFormatException.
	 */
	public Integer getIntegerSystemParameterNamed(String name)
	{
		String s = getSystemParameterNamed(name);
		if(s == null)throw new PropertyNotFoundRuntimeException("parameter named: " + name + " not defined in initialization file");

		return(new Integer(s));
	}

  /**
   * The schema is used only as a readiness check; the holder itself comes from static state on
   * JDBMapSchema. Without a schema a new empty table is returned.
   */
  public Hashtable getJavaMapsHolder()
  {
    JDBMapSchema schema = getSchema();
		if(schema==null) return(new Hashtable(100,10));

		return(JDBMapSchema.getJavaMapsHolder());
  }


  /**
   * Returns the requested JavaMaps Holder immediately, without waiting for schema loading to finish.
   */

  protected Hashtable getJavaMapsHolderNoWait()
  {
    // Same as getJavaMapsHolder, but it never waits, so it can be called while a schema load is in
    // progress.
    JDBMapSchema schema = getSchemaNoWait();
		if(schema==null) return(new Hashtable(100,10));

		return(JDBMapSchema.getJavaMapsHolder());
  }


  /**
   * Returns the map for a class.
   * <br>
   * <br><b>PRECONDITIONS:</b>
   * <br>N/A
   *
   * @param mappedClass The Java class for which maps are requested.
   * @return The requested map.
   */
  public JDBClassMap getMapForClass(Class mappedClass )
  //-------------------------------------------------------------------
  {
    // Looks the map up by fully qualified class name; returns null for an unmapped class.
    return((JDBClassMap) getJavaMapsHolder().get(mappedClass.getName()));
  }

  public JDBClassMap getMapForClassName(String className )
  //-----------------------------------------------------
  {
    return((JDBClassMap)getJavaMapsHolder().get(className));
  }

  public JDBClassMap getMapForXmlName(String xmlName)
  //-------------------------------------------------
  {
    // Looks the map up by XML name; returns null when there is none.
    return((JDBClassMap)getXmlNameMapsHolder().get(xmlName));
  }

  public JDBMapSchema getSchema()
  //----------------------------
  {
  	// Callers are held here while a schema load is in progress. initializeSchema and
  	// reInitializeSchema clear the flag and then call notifyAll on this object to wake them. A
  	// call from the loading thread itself would wait on a flag only that thread can clear, which
  	// getSchemaNoWait and getJavaMapsHolderNoWait avoid by not waiting. The flag is tested while
  	// holding the monitor, so the notifyAll cannot fire between the test and the wait.
  	synchronized(this){
  	while(loadingSystemInProgressFlag == true)
  	{
  		//another thread feels that ObjectView schema is being loaded
			try{
          wait();
			}catch(InterruptedException ie){};
  	}
  	}
  	// Returned after the monitor is released, so a later reInitializeSchema can replace the field
  	// while the caller still holds the old schema.
  	return(schema);
  }


  public String[]getSchemaNames()
  //-----------------------------
  {
    // Returns the same names as getInitializerClassNames.
    return(getInitializerClassNames());
  }
  /**
   * Returns the schema immediately, without waiting for schema loading to finish.
   */

  protected JDBMapSchema getSchemaNoWait()
  {
		// May return null, or a schema that is still being filled.
		return(schema);
  }

  public  String getSystemParameterNamed(String name)
  //---------------------------------------------
  {
    // Null for undefined names and for blank entries. The cast throws if setSystemParameterNamed
    // stored a value that is not a String.
    return((String)systemParameters.get(name));
  }


	private static String getSystemPropertyValue(String macroString)
	{
		if(macroString == null) return(null);
		macroString = macroString.trim();
		if(macroString.length() == 0) return(null);

    macroString = String2.replace(macroString, SYSTEM_PROPERTY_MACRO_START_STRING, "");
    macroString = String2.replace(macroString, CONDITIONAL_MACRO_START, "");
    macroString = String2.replace(macroString, CONDITIONAL_MACRO_END, "");
		macroString = macroString.trim();

		// Returning here avoids System.getProperty(""), which throws IllegalArgumentException.
		if(macroString.length() == 0) return(null);

    return(System.getProperty(macroString));
  }


  public String getXMLErrorLogName()
  {

    String fileName = XML_ERROR_DUMP_FILENAME;

  	// An undefined or blank location leaves the bare file name, which resolves against the working
  	// directory.
  	String dirLocation = JDBSystem.getInstance().getSystemParameterNamed(JDBSystem.PROP_XML_LOG_FILE_LOCATION);

    if(dirLocation != null && dirLocation.trim().length()!= 0)
  	{
	    // Both kinds of slash become the platform separator. For example, "logs/err" becomes
	    // "logs\err\objectDump.xml" where the separator is "\".
	    dirLocation = String2.replaceAll(dirLocation, "/", System.getProperty("file.separator"));
	    dirLocation = String2.replaceAll(dirLocation, "\\", System.getProperty("file.separator"));

			if(dirLocation.endsWith(System.getProperty("file.separator"))) fileName = dirLocation + fileName;
			else fileName = dirLocation + System.getProperty("file.separator") + fileName;
    }

    return(fileName);

  }


  public Hashtable getXmlNameMapsHolder()
  //-------------------------------------
  {
    JDBMapSchema schema = getSchema();
		if(schema==null) return(new Hashtable(100,10));

		return(JDBMapSchema.getXmlNameMapsHolder());
  }




	public synchronized void initialize()
  //------------------------------------
	{
    // The quiet flag is read first, so the messages printed while reading the properties already
    // respect it.
    String quietStartUpProperty = System.getProperty(JDBSystem.PROP_objectview_quietstartup);

		if(quietStartUpProperty != null && quietStartUpProperty.toUpperCase().equals("TRUE"))
		{
			//suppress initialization messages on System.out
			quietStartUp = true;
		}

  	// Parameters must be loaded first, because the driver, the pool, the schema and the tracing
  	// setup all read them.
  	initializeSystemParameters();
  	// JDB_MAPPING_SCHEMA must be defined; the String overload splits it on commas.
  	initializeSchema((String)systemParameters.get(JDBSystem.PROP_JDB_MAPPING_SCHEMA));

		initTracingDictionary();

    // LOG_TO_XML_IF_SAVE_ERROR must be defined, or this throws and getInstance discards the
    // instance.
    if(JDBSystem.getInstance().getBooleanSystemParameterNamed(JDBSystem.PROP_LOG_TO_XML_IF_SAVE_ERROR))
    {
      String fileName = JDBSystem.getInstance().getXMLErrorLogName();

  		String text = "XML alternative persistency storage is set to file: ";

      if(quietStartUp == false)
      {
				// When no directory is configured, the printed path is the working directory plus
				// the bare file name.
				if(fileName.equals(JDBSystem.XML_ERROR_DUMP_FILENAME))System.out.println(text + System.getProperty("user.dir") + System.getProperty("file.separator") + fileName);
        else System.out.println(text + fileName);
      }
    }
	}

  /**
   * Initializes the schema from the given map initializer class names.
   * <br>
   *
   */
  public synchronized void initializeSchema(String[] mapsInitializerClassNames)
  //-----------------------------------------------------------------
  {
		// Synchronized on this, the monitor getSchema waits on; callers already waiting release it
		// inside wait. Both flags are raised before loading starts.
		loadingSystemInProgressFlag = true;
		loadingSchemaInProgressFlag = true;
		// A new schema is created only on the first call; later calls reload into the existing
		// object.
		if(schema == null)
		{
		  schema = new JDBMapSchema();
		  schema.initSchema(mapsInitializerClassNames, false);
		}
		else
		{
			schema.initSchema(mapsInitializerClassNames, false);
		}

		loadingSchemaInProgressFlag = false;
		// Runs after the schema flag is cleared but while the system flag is still set, so
		// getSchema callers keep waiting during this step.
		JDBMapSchema.lazyInitializationCalledByJDBSystem();
		loadingSystemInProgressFlag = false;
		// Wakes every thread blocked in getSchema now that loadingSystemInProgressFlag is false.
		this.notifyAll();
  }


  public synchronized void initializeSchema(String commaSeparatedMapsInitializerClassNames)
  //----------------------------------------------------------------------------
  {
	  Vector temp = new Vector();
      // StringTokenizer skips empty pieces, so "a.B,,c.D" gives two names, "a.B" and "c.D".
      StringTokenizer st = new StringTokenizer(commaSeparatedMapsInitializerClassNames,",");
      while (st.hasMoreElements())
      //--------------------------
      {
        String s = (String)st.nextElement();
        temp.addElement(s.trim());
      }
      String[] sArray = new String[temp.size()];
      temp.copyInto(sArray);
  	  initializeSchema(sArray);
	}




  /**
   * Reads the properties, loads the JDBC driver and creates the connection pool.
   */

  public synchronized void initializeSystemParameters()
	//---------------------------------
  {

  	// The driver, pool sizes and session settings below are all read from what this call stored.
  	readPropertyFile();

  	// The driver is registered before the pool is built.
  	loadDriver((String)systemParameters.get(JDBSystem.PROP_JDB_JDBC_DRIVER));

		// Each pool entry must be present and numeric, or the parse throws and initialization
		// stops.
		long DB_CONNECTION_POOL_EXPIRATION_TIME = new Long((String)systemParameters.get(JDBSystem.PROP_DB_CONNECTION_POOL_EXPIRATION_TIME)).longValue();
		int DB_CONNECTION_POOL_INITIAL_SIZE = new Integer((String)systemParameters.get(JDBSystem.PROP_DB_CONNECTION_POOL_INITIAL_SIZE)).intValue();
		int DB_CONNECTION_POOL_GROW_INCREMENT = new Integer((String)systemParameters.get(JDBSystem.PROP_DB_CONNECTION_POOL_GROW_INCREMENT)).intValue();
		int DB_CONNECTION_POOL_MAX_SIZE = new Integer((String)systemParameters.get(JDBSystem.PROP_DB_CONNECTION_POOL_MAX_SIZE)).intValue();
		int DB_CONNECTION_POOL_ACQUIRE_RETRIES = new Integer((String)systemParameters.get(JDBSystem.PROP_DB_CONNECTION_POOL_ACQUIRE_RETRIES)).intValue();

		String anUrl = (String)systemParameters.get(JDBSystem.PROP_DB_CONNECTION_URL);
		String anUserId = (String)systemParameters.get(JDBSystem.PROP_DB_CONNECTION_USER_ID);
		String aPassword = (String)systemParameters.get(JDBSystem.PROP_DB_CONNECTION_PASSWORD);
		String debug = (String)systemParameters.get(JDBSystem.PROP_DB_CONNECTION_DEBUG);
		// Only "TRUE", in any case, enables SQL debugging here; getBooleanSystemParameterNamed
		// also accepts "YES".
		boolean debugSql = debug.toUpperCase().equals("TRUE");

    // The pool is built from the five numbers; the connection settings follow in a second call.
    dbConnectionPool = new JDBConnectionPool(DB_CONNECTION_POOL_EXPIRATION_TIME, DB_CONNECTION_POOL_INITIAL_SIZE, DB_CONNECTION_POOL_GROW_INCREMENT, DB_CONNECTION_POOL_MAX_SIZE, DB_CONNECTION_POOL_ACQUIRE_RETRIES);
    dbConnectionPool.setSessionParameters(anUrl,anUserId,aPassword, debugSql);
  }


	/*
	* Defines which classes should be traced by ObjectView
	*/
	private static synchronized void initTracingDictionary()
	{
		// Filled only once, so later changes to INSTANCE_TRACING have no effect. For example, "A,
		// B" gives the keys "A" and "B" and turns tracing on.
		if(tracingClasses == null)
		{
			tracingClasses = new Hashtable();

			String s = JDBSystem.getInstance().getSystemParameterNamed(JDBSystem.PROP_INSTANCE_TRACING);
			if(s != null && s.trim().length() > 0)
      {
        StringTokenizer st = new StringTokenizer(s,",");
        while (st.hasMoreElements())
        //-------------------------------------------
        {
          String className = (String)st.nextElement();
          tracingClasses.put(className.trim(), new Object());
				}
      }

			// A blank or undefined INSTANCE_TRACING entry leaves tracing off.
			tracingOn = tracingClasses.size() > 0;
		}
	}

	/**
	* Use this method to determine if any classes are being traced.
	*/
	public static boolean instanceTracingOn()
	{
		return(tracingOn);
	}

  public boolean isDriverLoaded()
  {
    return isDriverLoaded;
  }

	public static boolean isExternalTransactionMonitor()
	{
		// The parameter is read on every call and must be defined.
		return(JDBSystem.getInstance().getBooleanSystemParameterNamed(JDBSystem.PROP_DB_CONNECTION_EXTERNAL_TRANSACTION_MONITOR));
	}

	/**
	 * Both flag readers return the static field without taking any lock.
	 */
	public static boolean isLoadingSchemaInProgress()
	{
		return(loadingSchemaInProgressFlag);
	}

	public static boolean isLoadingSystemInProgress()
	{
		return(loadingSystemInProgressFlag);
	}

	/**
	 * Creates the driver by reflection and registers it with DriverManager. Any failure, a null
	 * name included, is reported on System.out even in quiet mode and rethrown as
	 * PropertyNotFoundRuntimeException. The method therefore returns only true.
	 */
	public synchronized boolean loadDriver(String driverClassName)
	//------------------------------------
	{

		try{

				if(driverClassName == null)throw new PropertyNotFoundRuntimeException("JDBC driver class name not provided");

	      Driver driver = (Driver)Class.forName(driverClassName).newInstance();

				if(quietStartUp == false)System.out.println(driverClassName + " version: " + driver.getMajorVersion() + "." + driver.getMinorVersion() + " loaded." );

	      DriverManager.registerDriver(driver);

	      isDriverLoaded = true;

			}catch(Exception e)
			{
				isDriverLoaded = false;
	      System.out.println("Cannot load the JDBC driver: " + driverClassName);
        throw new PropertyNotFoundRuntimeException("Cannot load the JDBC driver: " + driverClassName, e);
			}

		return(isDriverLoaded);
	}

	/**
	 * Prints only for classes listed in INSTANCE_TRACING, compared exactly with the map's class
	 * name. The exception is thrown and caught only so printStackTrace shows the caller's stack.
	 */
	public static void logObjectActivity(JDBClassMap map, String operation)
	{
		if(JDBSystem.instanceTracingOn())
		{
				if(JDBSystem.tracingClasses.containsKey(map.getClassName()))
				{
					System.out.println("Tracing: " + operation + ": " + map.getClassName());
					try{
							throw new StackTraceDumper("Code stack where operation requested:");

						}catch(StackTraceDumper eForced)
						{
		            StringWriter sw = new StringWriter();
		            PrintWriter pw = new PrintWriter(sw);
		            pw.println("Thread: " + Thread.currentThread().toString() + " @:" + MyTimestamp.now());
		            eForced.printStackTrace(pw);

		            System.out.println(sw.getBuffer().toString());
		            pw.close();
						}
				}
		}
	}

	/**
	 * Same as the map version, but it also prints the object's toString and hashCode.
	 */
	public static void logObjectActivity(JDBPersistentObject obj, String operation)
	{
		if(JDBSystem.instanceTracingOn())
		{
				if(JDBSystem.tracingClasses.containsKey(obj.getClassName()))
				{
					System.out.println("Tracing: " + operation + ": " + obj.toString() + ", hashCode: " + obj.hashCode());
					try{
							throw new StackTraceDumper("Code stack where operation requested:");

						}catch(StackTraceDumper eForced)
						{
		            StringWriter sw = new StringWriter();
		            PrintWriter pw = new PrintWriter(sw);
		            pw.println("Thread: " + Thread.currentThread().toString() + " @:" + MyTimestamp.now());
		            eForced.printStackTrace(pw);

		            System.out.println(sw.getBuffer().toString());
		            pw.close();
						}
				}
		}
	}

	static synchronized void readDefaultPropertyFile(String propertiesFileName)
  //-----------------------------------------------------------------------------
  {
    // A missing bundle makes getBundle throw MissingResourceException, which readPropertyFile
    // catches to fall back to a file in the working directory.
    ResourceBundle labels = ResourceBundle.getBundle(propertiesFileName);
    Enumeration bundleKeys = labels.getKeys();

    Hashtable delayedToTheEnd = new Hashtable();

    while(bundleKeys.hasMoreElements())
    //--------------------------------
    {
      String key = (String)bundleKeys.nextElement();
      String value = labels.getString(key);

      if(value.trim().length() == 0) value = null;
			else
      {
							if(value.trim().startsWith(CONDITIONAL_MACRO_START))
              {
							  //delay evaluation until all system properties are loaded
							  delayedToTheEnd.put(key, value);
		    				continue; //==================================== CONTINUE
						  }
				        if(value.trim().startsWith(PARAMETER_MACRO_START_STRING))
			          {
					        value = JDBSystem.evaluatePropertyValue(value,PARAMETER_MACRO_START_STRING);
			          }
								if(value != null && value.trim().startsWith(SYSTEM_PROPERTY_MACRO_START_STRING))
				        {
				        	value  = JDBSystem.getSystemPropertyValue(value);
				        }

      }
      systemParameters.put(key,value);
    }

		// Held-back conditionals run after every plain entry is stored, so their comparisons can
		// see those entries.
		if(delayedToTheEnd.size() > 0)
		{
			//process all delayed
			Enumeration delayedKeys = delayedToTheEnd.keys();
			while(delayedKeys.hasMoreElements())
			{
				String key = (String)delayedKeys.nextElement();
				String value = (String)delayedToTheEnd.get(key);
				JDBSystem.evaluateKeyMacro(key,value);
			}
		}

  }


  static synchronized void readPropertyFile()
  //----------------------------------
  {
  	// When set, this is read as a URL and loaded with java.util.Properties; otherwise the resource
  	// bundle is used.
  	String propertyFileName = System.getProperty("objectview.config");

  	if(propertyFileName != null)
  	{
	    Properties settings = new Properties();
	    try
			{	if(quietStartUp==false)System.out.println("ObjectView Persistency Layer version " + JDBSystem.VERSION + " looking for initialization file: " + (new URL(propertyFileName)).getFile());
					try(java.io.InputStream in = (new URL(propertyFileName)).openStream()){ settings.load(in); }
			}
			catch(Exception e)
      {
        throw new PropertyNotFoundRuntimeException("Cannot load objectview properties file.",e);
      }

	    Enumeration settingNames = settings.propertyNames();

	    Hashtable delayedToTheEnd = new Hashtable();

	    while(settingNames.hasMoreElements())
	    //------------------------------------------------
	    {
	      String key = (String) settingNames.nextElement();
	      String value = settings.getProperty(key);

	      // The same per-value rules as readDefaultPropertyFile apply: blank values become null
	      // and conditionals are held back.
	      if(value.trim().length() == 0) value = null;
				else
				{
							if(value.trim().startsWith(CONDITIONAL_MACRO_START))
							{
											//delay evaluation until all system properties are loaded
											delayedToTheEnd.put(key, value);
											continue; //==================================== CONTINUE
							}
					    if(value.trim().startsWith(PARAMETER_MACRO_START_STRING))
				      {
					      value = JDBSystem.evaluatePropertyValue(value,PARAMETER_MACRO_START_STRING);
				      }
							if(value != null && value.trim().startsWith(SYSTEM_PROPERTY_MACRO_START_STRING))
				      {
				      	value  = JDBSystem.getSystemPropertyValue(value);
				      }

				}
				systemParameters.put(key,value);
			}

			if(delayedToTheEnd.size() > 0)
			{
				//process all delayed
				Enumeration delayedKeys = delayedToTheEnd.keys();
				while(delayedKeys.hasMoreElements())
				{
					String key = (String)delayedKeys.nextElement();
					String value = (String)delayedToTheEnd.get(key);
					JDBSystem.evaluateKeyMacro(key,value);
				}
			}
		}
		else //look for objectview.properties
		{
			URL url = null;
			try
			{
				ClassLoader cl = ClassLoader.getSystemClassLoader();

				// The resources found are only reported; the loading itself goes through
				// ResourceBundle below.
				Enumeration e = cl.getResources("objectview.properties");

				while(e.hasMoreElements())
				{
					url = (URL)e.nextElement();

		      if(quietStartUp==false)System.out.println("ObjectView Persistency Layer version " + JDBSystem.VERSION +  " current Class Loader has found initialization file: " + url.getFile());
				}
				// Any exception from the bundle path, a failed macro included, triggers the
				// fallback below.
				JDBSystem.readDefaultPropertyFile(DEFAULT_PROPERTIES_FILE_NAME);
			}catch(Exception e)
			{
		    //Set property to user.dir;
		    String configFileName = "file:///" + System.getProperty("user.dir") + System.getProperty("file.separator") + "objectview.properties";
	    	// Changes a JVM-wide property. The recursive call then takes the URL branch, so it
	    	// does not recurse again and throws if that file cannot be read.
	    	System.setProperty("objectview.config", configFileName);

	    	readPropertyFile();
			}
		}


		// Runs after either source is loaded. For example, a required "3" passes only if the entry
		// is "3"; a missing entry reads as null and fails.
		String requiredVersion = System.getProperty(REQUIRED_PROPERTIES_VERSION);
		if(requiredVersion != null)
		{
			if(!requiredVersion.equals(systemParameters.get(PROPERTIES_VERSION)))
			throw new PropertyNotFoundRuntimeException("Loaded objectview properties file version: " + systemParameters.get(PROPERTIES_VERSION) + " does not match the required version: " + requiredVersion);
		}
	}


  /**
   * Re-initializes the schema from the given map initializer class names,
   * replacing the current schema with a new one.
   * <br>
   * <p>
   * Used for dynamic reloading of changed schema.
   */
  public synchronized void reInitializeSchema(String[] mapsInitializerClassNames)
  //------------------------------------------------------------------
  {
		// Unlike initializeSchema, this always builds a new JDBMapSchema and passes true to
		// initSchema; the previous schema object is dropped.
		loadingSystemInProgressFlag = true;
		loadingSchemaInProgressFlag = true;

	  schema = new JDBMapSchema();
	  schema.initSchema(mapsInitializerClassNames, true);

		loadingSchemaInProgressFlag = false;
		// As in initializeSchema, getSchema callers keep waiting until this lazy step has
		// finished.
		JDBMapSchema.lazyInitializationCalledByJDBSystem();
		loadingSystemInProgressFlag = false;
		this.notifyAll();
  }

  public synchronized void reInitializeSchema(String commaSeparatedMapsInitializerClassNames)
  //-----------------------------------------------------------------------------
  {
      Vector temp = new Vector();
      // Empty pieces between commas are skipped by the tokenizer.
      StringTokenizer st = new StringTokenizer(commaSeparatedMapsInitializerClassNames,",");
      while (st.hasMoreElements())
      //--------------------------
      {
        String s = (String)st.nextElement();
        temp.addElement(s.trim());
      }
      String[] sArray = new String[temp.size()];
      temp.copyInto(sArray);
      reInitializeSchema(sArray);
	}

	public static void releaseConnection(JDBSession aSession) throws RollbackUncommitedSession, SQLException
	{
		if(aSession == null) return;
 		// While any session is bound to the current thread nothing is released, even when aSession
 		// is a different session.
 		if(JDBSessionThreadLocal.getSession() != null) return;

		//will be releasing session
		if(JDBSystem.getInstance().getBooleanSystemParameterNamed(JDBSystem.PROP_DB_CONNECTION_POOL_USE_EXTERNAL_POOL))
		{
			//
			//we use external pool
			//
			boolean notCommited = false;

			try{

					// A nonzero nested transaction level means uncommitted work; it is rolled back
					// before the session is detached and the connection closed.
					notCommited = aSession.getNestedTransactionLevel() != 0;
					if(notCommited)
					{
						aSession.rollbackInternalTransaction();
					}
					aSession.detachCache(); //remove from cache
					aSession.detachLogListener();
					aSession.getConnection().close(); //this should release the underlying connection to the external pool

				}finally
				{
					if(notCommited)
					{
						// Thrown from finally after the cleanup, so it replaces any exception the
						// cleanup raised.
						throw new RollbackUncommitedSession("Session found in transaction mode when released back to pool. Session was rollbacked. Bussiness data not commited was lost.");
					}
				}
		}else
		{
			//
			// Use ObjectView pool
			//
			JDBSystem.getInstance().getConnectionPool().releaseConnection(aSession);
		}
	}

	/**
	 * Removes a map.
	 * <br>
	 * <br><b>PRECONDITIONS:</b>
	 * <br>N/A
	 *
	 * @param classMap The map to remove.
	 */
	public void removeMap(JDBClassMap classMap)
  //-------------------------------------------------------------------
  {
  	// Delegates with no workbench.
  	removeMap(classMap, null);
  }

	/**
	 * Removes a map.
	 * <br>
	 * <br><b>PRECONDITIONS:</b>
	 * <br>N/A
	 *
	 * @param classMap The map to remove.
	 * @param wb The workbench passed to the schema, may be null.
	 */
	public void removeMap(JDBClassMap classMap, Workbench wb)
  //-------------------------------------------------------------------
  {
		// The map is unlinked from every super map first, even when no schema is loaded.
		Vector superMaps = classMap.getAllSuperMaps();
		for(int i = 0; i < superMaps.size(); i++)
		{
			JDBClassMap parentMap = (JDBClassMap)superMaps.elementAt(i);
			parentMap.privateRemoveSubMap(classMap);
		}

    JDBMapSchema schema = getSchema();
		if(schema != null)schema.removeMap(classMap, wb);

    return;
  }


  /*
	* Clears all global caches
	*/
	public void resetAllGlobalCaches()
	{
		// Delegates to a static reset on JDBClassMap; it does not touch the schema or the
		// sessions.
		JDBClassMap.resetAllCaches();
	}

	public void setRefreshMode(boolean refreshMode)
  //---------------------------------------------
  {
    JDBMapSchema schema = getSchema();
		// Ignored when no schema is loaded.
		if(schema != null) schema.setRefreshMode(refreshMode);
	}

  public void setSystemParameterNamed(String name, Object value)
  //------------------------------------------------------------
  {
    // Accepts any object, but getSystemParameterNamed casts what it finds to String.
    systemParameters.put(name, value);
  }

	public boolean wasAltered()
  //----------------------------------------
  {
    JDBMapSchema schema = getSchema();
		// False when no schema is loaded.
		if(schema != null)return(schema.wasAltered());

		return(false);
  }


}
