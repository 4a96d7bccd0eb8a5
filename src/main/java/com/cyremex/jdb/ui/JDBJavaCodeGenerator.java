package com.cyremex.jdb.ui;

import com.cyremex.frame.ui.OVWindowInterface;
import com.cyremex.jdb.JDBMapSchema;
import com.cyremex.util.String2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JProgressBar;

/************************************************************************************************************************/
/*********** *   CLASS to generate map Java Code based on definitions in JDB UI and  codes in original filess    ****************/
/************************************************************************************************************************/
public class JDBJavaCodeGenerator  extends Thread 
{
		
	/* INSTANCE VARIABES */
	private Vector mapInfo;
	private JDBMapSchema schema;
	private String outDir;
	private String[] inDirs;
	/**
	 * Line separator used in the text of generated initializer classes.
	 */
	private String cr = "\r\n";
	private JProgressBar progressMeter;	
	private OVWindowInterface parentWindow;
	
	// Reading of existing file indicators (Start) --------------------------------------
	boolean isClassDeclarationLine;
	boolean classDeclarationBegin;
	boolean classDeclarationClosed;
	boolean skipThisLine;
	boolean markerGeneratedBeginFound;
	boolean isMultilineComment;
	boolean isSingleLineComment;
	private int numberOfBeginMarkers = 0;
	private int numberOfEndMarkers   = 0;
	// Reading of existing file indicators (END) --------------------------------------

	public JDBJavaCodeGenerator(Vector mapInfo, JDBMapSchema schema, String destinationDirectory, String currentDirectory, JProgressBar progressMeter, OVWindowInterface window)
	{
		this.mapInfo = mapInfo; 
		this.schema = schema;
		this.outDir = destinationDirectory.trim(); 
		this.progressMeter = progressMeter;
		this.parentWindow = window;
		
		/* Add slash to destination directory */
		if (!this.outDir.endsWith(System.getProperty("file.separator"))) this.outDir += System.getProperty("file.separator");
		
		/* split the list of source directories */
		currentDirectory = String2.replaceAll( currentDirectory, ";" , ",");
		StringTokenizer st = new StringTokenizer( currentDirectory, ",");
		inDirs = new String[st.countTokens()];
		for (int i =0; st.hasMoreTokens(); i++)
		{
			String dir = st.nextToken().trim();
			/* Add slash to each directory */
			if (!dir.endsWith(System.getProperty("file.separator"))) dir +=  System.getProperty("file.separator");
			inDirs[i] =  dir;
		}
	}
	   
	private void computeLineIndicators (String line) 
	{
		String trimmedLine = line.trim();
		isSingleLineComment = false;
		skipThisLine = false;
		isClassDeclarationLine = false;
			
		/* if there are special markers don't interpret comment operations */
		if (  trimmedLine.indexOf(JDBMapGenerationInfo.ownershipClassCommentBegin) == -1 
			 && trimmedLine.indexOf(JDBMapGenerationInfo.ownershipClassCommentEnd) == -1 
			 && trimmedLine.indexOf(JDBMapGenerationInfo.ownershipMemberComment) == -1)
		{
			if(trimmedLine.startsWith("//")) isSingleLineComment = true;
			if(trimmedLine.startsWith("/*")) if ( trimmedLine.substring(2).indexOf("*/") == -1) isMultilineComment = true;
			if(trimmedLine.endsWith("*/")) if ( isMultilineComment ) isMultilineComment = false;
			if( trimmedLine.startsWith("/*") && trimmedLine.endsWith("*/")  ) isSingleLineComment = true;
		}
		
		if (!isMultilineComment && !isSingleLineComment) 
		{
			// Only the first "class " outside comments counts as the declaration;
			// classDeclarationBegin blocks later matches.
			if ( classDeclarationClosed == false && 
				 !classDeclarationBegin  && line.indexOf("class ") >= 0)
			{
				isClassDeclarationLine = true;
				classDeclarationBegin = true;
			}
			// The first "{" outside comments closes the declaration; every later line is treated
			// as class body.
			if ( classDeclarationClosed == false && line.indexOf("{") >= 0)
			{
				classDeclarationClosed  = true;
				// A line holding only the brace is skipped, so it is kept neither as an implements
				// line nor as developer code.
				if (trimmedLine.equals("{" )) skipThisLine = true;
			}
		}
	}
	/******************************************************************************************************************/
	/* Main Method to delete the generated java files in a directory subtree							              */
	/******************************************************************************************************************/
	static public void deleteOutDir ( String dirName, boolean obeySettings) throws Exception
	{
		/* Safeguard */
		if(dirName == null) return;
		if(dirName.trim().length() == 0) return;
		
		/* create the file object for a directory to be emptied */
		File dir = null;
		try
		{
			dir = new File(dirName);
			
			// A missing directory is not an error; nothing is deleted.
			if (!dir.exists()) return;
		}
		catch (Exception e) 
		{
			return;
		}
		
		/* the directory itself is kept */
		emptiesDir(dirName);
	}
	/*****************************************************************************************************************/
	/* Helper method for deleteOutDir.  Empties the tree structure in the specified directory                         */
	/*****************************************************************************************************************/
	static private void emptiesDir( String dirName) throws Exception
	{
		/* create the file object for a directory to be emptied */
		File dir = new File(dirName);
				
		// Only files ending in ".java" are deleted; directories and other files are kept.
		String[] dirList = dir.list();		
		for (int i=0;i<dirList.length; i++ )
		{
			String fileName = dirList[i];
			File inFile = new File(dirName + System.getProperty("file.separator") + fileName);
			// A listed entry that no longer exists ends processing of the remaining entries in
			// this directory.
			if (!inFile.exists()) return;
				
			if (inFile.isDirectory()) 
			{
				/* call for subtree */
				emptiesDir( dirName + System.getProperty("file.separator") + fileName );
			}
			else
			{
				/* delete only java file */
				if (inFile.getName().endsWith(".java")) inFile.delete( );
			}
		}
	}
    private String extractImplementsDefinitionFromLine( String inputString)
    {
    	/* initialize string buffer */
		String s = "";
		// Copies from "implements " up to the first '/' or '{' or the line end, e.g. "class A
		// implements C, D {" gives "implements C, D ". Returns "" when the keyword is absent.
		int i = inputString.indexOf("implements ");
		if (i != -1)
		{
			s = "implements ";
			i += "implements ".length()  ;
			
			int j = inputString.length() ;
			for (; i < j; i++)
			{
				char c = inputString.charAt(i);
						
				if (c == '/' || c == '{')
				{
					i = j; // leave
				}
				else
				{
					s +=  "" + c;
				}
			} // end for
		 }
		return s;
    }
    
    public void generateClass(JDBMapGenerationInfo mapGenerationInfo) throws Exception
    {
		File inputFile = null;

        // Entries not marked as a class produce no file.
        if (mapGenerationInfo.isClass == false) return;
               
		// set defaults for content extraction from original file
		markerGeneratedBeginFound  = false;
   
       	isClassDeclarationLine  = false;
		classDeclarationClosed  = false;
		classDeclarationBegin   = false;
		isMultilineComment      = false;
		isSingleLineComment	= false;
		skipThisLine  = false;
			
			
		/* try to get file for merge */
		inputFile = returnInputFile ( mapGenerationInfo.classMap.getJavaName());
		parseInputFile (inputFile, mapGenerationInfo);
			
			
			
		/* Validate the integrity of the original file */
		if (numberOfBeginMarkers != numberOfEndMarkers)
		{
			// Checked before the output file is opened, so a class whose original has unbalanced
			// ownership markers gets no output file at all, and the exception ends the whole run.
			throw new Exception  ( mapGenerationInfo.classMap.getJavaName() + ":" + "Cannot merge existing code. Unbalanced number of ObjectView source ownership markers (begin vs. end) : ("+ numberOfBeginMarkers + "!=" + numberOfEndMarkers + ")");
		}
			
		// OPEN THE OUTPUT STREAM FOR THIS MAP
		String dir =  returnOrCreateOutDir(mapGenerationInfo.classMap.getJavaName());
		FileWriter fw = new FileWriter(dir + System.getProperty("file.separator") + mapGenerationInfo.getClassName() + ".java");
			
		// -- WRITE HEADER + DEVELOPER IMPORTS + CLASS DEFINITION --- + PERSISTENT ATTRIBUTES + GETTERS + SETTERS
		fw.write(mapGenerationInfo.writeHeader());
		fw.write(mapGenerationInfo.writeDeveloperImports());
		fw.write(mapGenerationInfo.writeClassDefinition());
	    fw.write(mapGenerationInfo.writePersistentAttributes());
	    fw.write(mapGenerationInfo.writeGetters());
	    fw.write(mapGenerationInfo.writeSetters());
	    fw.write(mapGenerationInfo.writeRoles());
	    fw.write(mapGenerationInfo.writeIsSubtypeOfMethods());
	    fw.write(mapGenerationInfo.writeStaticMethods());
	    fw.write(mapGenerationInfo.writeSubtypeConstructor());
	    fw.write(mapGenerationInfo.writeDeveloperCode());
	    
	   
	    // With an input file, the original's final brace is among the lines captured after the
	    // class brace, so it is written only when there is nothing to merge.
	    if (inputFile == null) fw.write("}");	    	
	    fw.close();
			
	    if (inputFile != null) 
	    {
	    	Workbench.getInstance().appendMessage("Generated :" +  mapGenerationInfo.classMap + " into " + dir + " and merged with: " + inputFile.getPath());
		}
	    else
	    { 
			Workbench.getInstance().appendMessage("Generated :" +  mapGenerationInfo.classMap + " into " + dir + " .No file to merge with found." );
	    }
    }
    public void generateMap(double dratio, Vector modifiedMapInitializers ) throws Exception
	{
		// Class generation in run has filled the first half of the progress bar.
		double dtotal=50.0;
			
		for ( int k = 0; k < modifiedMapInitializers.size(); k++)
		{
			// OPEN OUTPUT FILE
			String initializerClassName = (String) modifiedMapInitializers.elementAt(k);
			String str = "";
			String fileName = initializerClassName;
			int i = initializerClassName.lastIndexOf(".");
			if (i >= 0)
			{
				fileName = initializerClassName.substring(i + 1);
			}
			String dir =  returnOrCreateOutDir(initializerClassName);
			FileWriter fw = new FileWriter(dir + System.getProperty("file.separator") + fileName + ".java");
			
			
			// ---------------------------------- WRITE HEADER ----------------------------------------------			
			// The package is everything before the last dot of the initializer name; the file name
			// is the part after it. A name without a dot is written without a package line.
			if (i >= 0)
			{
				String packageName = initializerClassName.substring(0,i);
			
				str += "package " + packageName  + ";" + cr;
			}
			str += "/**" + cr;
			str += "* This type is generated by JDB UI Interface"  + cr;
			str += "* The class is used to initialize all used maps"  + cr;
			str += "*/"  + cr;
			str += "import com.cyremex.jdb.*; " + cr + cr;
			str += "public class " + fileName + " extends com.cyremex.jdb.JDBMapInitializer {"  + cr + cr;
			fw.write(str);
	
			// ----------------------------------- WRITE INIT MAP METHOD -----------------------------------
			
			str = "";
			str += "/**" + cr;
			str += " *    intMap method, Main method used to initialize maps "+ cr;
			str += " */" + cr;
			str += "public void  initMaps() {" + cr;
			// initMaps calls the init method of every map assigned to this initializer, in mapInfo
			// order.
			for (i =0; i < mapInfo.size(); i++)
			{
				JDBMapGenerationInfo mapGenerationInfo = (JDBMapGenerationInfo) mapInfo.elementAt(i);
			
				if (mapGenerationInfo.isMap == true)
				{		
					// categorize map per map Initializer
					if ( mapGenerationInfo.classMap.getMapInitializerClassName().equals (initializerClassName) )
					{
						str +=  mapGenerationInfo.initMapMethodName() + "();" + cr;
					}
				}
			}
			str +=  "}" + cr;
			fw.write(str);
			
			// ----------------------------------- WRITE class maps -----------------------------------
			for (i =0; i < mapInfo.size(); i++)
			{
				JDBMapGenerationInfo mapGenerationInfo = (JDBMapGenerationInfo) mapInfo.elementAt(i);
			
				if (mapGenerationInfo.isMap == true)
				{			
					// categorize map per map Initializer
					if ( mapGenerationInfo.classMap.getMapInitializerClassName().equals (initializerClassName) )
					{				
						fw.write(mapGenerationInfo.writeClassMap());
					}
				}
				/* Progress Monitor */
				if (progressMeter != null) 
				{
					// Advances once per mapInfo entry, whether or not the entry belongs to this
					// initializer.
					dtotal += dratio; 
					int total = (int) dtotal; // count % of class
					progressMeter.setValue(total);
				}
						
			}
			// Finally the closing bracket of the class
			fw.write("}");
			fw.close();
		}
	}
	private void parseInputFile (File oldFile, JDBMapGenerationInfo mapGenerationInfo   )
	{
		BufferedReader oldStream = null;
		String in = "";
		
		if (oldFile == null) return;
		
		try 
		{
			/* Open Stream to input old file */
				oldStream = new BufferedReader(new FileReader(oldFile));
				
				mapGenerationInfo.oldSourceLines                 = new Vector(100,20);
				mapGenerationInfo.oldSourceLines_no_spaces       = new Vector(100,20);
				mapGenerationInfo.developerSourceLines           = new Vector(100,20);
				mapGenerationInfo.developerSourceLines_no_spaces = new Vector(100,20);
				mapGenerationInfo.developerImplements            = new Vector(10,2);
				mapGenerationInfo.developerImports               = new Vector(2,2);
				
				
				for (in = oldStream.readLine(); in != null; in = oldStream.readLine() )
				{
					parseInputLine(in, mapGenerationInfo);
				}
		}
		catch (FileNotFoundException fnfe)
		{
			/* nothing to merge with */
		}
		catch (Exception e)
		{
			/* reading errors are ignored */
		}
		finally
		{
			if (oldStream != null)
			{
				try
				{
					oldStream.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
	}
	
	private void parseInputLine(String inputString, JDBMapGenerationInfo mapGenerationInfo)
	{
		mapGenerationInfo.oldSourceLines.addElement(inputString);
		// Only spaces and tabs are removed, e.g. "int  a = 1;" becomes "inta=1;".
		String no_whiteSpaceInputString =  String2.replaceAll(inputString, " ", "");
		no_whiteSpaceInputString  =  String2.replaceAll(no_whiteSpaceInputString, "\t", "");
		
		mapGenerationInfo.oldSourceLines_no_spaces.addElement(no_whiteSpaceInputString);
		
		/* add null to developer source line as default for base class */
		mapGenerationInfo.developerSourceLines.addElement(null);
		mapGenerationInfo.developerSourceLines_no_spaces.addElement(null);
		
		/* compute line attributes */
		computeLineIndicators(inputString); 
		
				
		// detect previously generated special skipped parts of the code
		if (skipThisLine )
	    {
	    	return;
	    }
		// Package lines are never kept as imports or developer code.
		if (no_whiteSpaceInputString.startsWith("package"))
		{
			return;
		}
		if ( isClassDeclarationLine)
		{
			String implementsString = extractImplementsDefinitionFromLine(inputString);
			if (implementsString.length() > 0 ) mapGenerationInfo.developerImplements.addElement( implementsString);
			return;
		}
		
		// Marker checks come before the generated-block filter, so the marker lines themselves are
		// counted but never copied.
		if (inputString.indexOf(JDBMapGenerationInfo.ownershipClassCommentBegin) >= 0)
		{
			markerGeneratedBeginFound  = true;
			numberOfBeginMarkers++;
			return;
		}
		
		if  (inputString.indexOf(JDBMapGenerationInfo.ownershipClassCommentEnd) >= 0)
		{
			markerGeneratedBeginFound  = false;
			numberOfEndMarkers++; 
			return;
		}
		
		/* FILTER OUT PREVIOUSLY GENERATED CODE AND INCLUDE ONLY DEVELOPERS CODE */
		if (markerGeneratedBeginFound )
		{
			return;
		}      		
		
		if  (inputString.indexOf(JDBMapGenerationInfo.ownershipMemberComment ) >= 0)
		{
			return;
		}
		// Lines are sorted by position: after the class brace they are developer code, between the
		// class line and the brace they are implements continuations, before the class line they
		// are imports.
		if ( classDeclarationClosed == true)
		{	
			// Each input line already added a null slot at the end of both developer vectors, so
			// developer code overwrites that slot and stays index-aligned with oldSourceLines.
			int currentindex = mapGenerationInfo.developerSourceLines.size()- 1;
			mapGenerationInfo.developerSourceLines.setElementAt(inputString, currentindex);
			mapGenerationInfo.developerSourceLines_no_spaces.setElementAt(no_whiteSpaceInputString, currentindex);
		}
		else if (classDeclarationBegin == true)
		{			
			/* we got to do with some implementation declaration */
			if (isClassDeclarationLine == false)
			{
				/* keep the original line without interpretation */
				mapGenerationInfo.developerImplements.addElement ( inputString);
			}
		}
		else
		{
			/* import or any other */
			mapGenerationInfo.developerImports.addElement( inputString);
		} 
		
	}
	/**
	 * Dots become separators and the directories are tried in the order given; the first existing
	 * file wins, e.g. "a.b.Foo" gives "<dir>a/b/Foo.java". Null means nothing to merge.
	 */
	public File returnInputFile (String className) throws Exception
	{
		/*** MERGE LOGIC FOR THE CURRENT FILE WITH DEVELOPER CODE *** */
		String pathName = className;
		pathName = String2.replaceAll( pathName, ".", System.getProperty("file.separator"));
	
		/* set THE NAME AND FILE OBJECT */
		String fileName = null;
		File inputFile = null;
		for (int i =0; i <  inDirs.length; i++)
		{			
			fileName = inDirs[i] + pathName +".java";
			inputFile = new File(fileName);		
		
			if (inputFile.isFile())
			{		
			    	return inputFile;
			}
		}
		// Reached only when no directory held the file.
		if (inputFile == null)
		{
			return null;
		}
		/* check the last candidate again */
		if ( ! inputFile.isFile())
		{
			return null;
		}
		
		return inputFile;
	}	
	
	/**
	 * The package part of the class name becomes a subdirectory of outDir, e.g. "a.b.Order" gives
	 * outDir + "a/b". A class without a package maps to outDir itself.
	 */
	public String returnOrCreateOutDir(String className) throws Exception
	{
		String pathName = "";
		int index = className.lastIndexOf(".");
			if (index >= 0) pathName = className.substring(0,index );
			
		pathName = String2.replaceAll( pathName, ".", System.getProperty("file.separator"));
		pathName = outDir + pathName;
		
		File dir = new File( pathName );
		
		/* if the directory does not exist creat it */
		if (!dir.isDirectory())
		{
			// mkdirs also creates missing parents; failure aborts generation.
			boolean success = dir.mkdirs();
			if (!success)
			{
				throw new Exception ("Cannot create directory: " + dir + "\r\nCreate it yourself and come back");
			}
		}
		return dir.getPath();
	}
	public void run()// GENERATE CLASSES AND MAP INITIALIZERS -----------
	{
		int total = 0;
		double dratio = 0.0;
		double dtotal = 0.0;
		JDBMapGenerationInfo mapGenerationInfo  = null;
		Vector modifiedMapInitializers = new Vector();
		
		try
		{
			if (mapInfo.size() > 0)
			{
				// Class generation fills the first half of the bar, e.g. 4 entries give 12.5 per
				// entry and reach 50.
				dratio = 100.0 / mapInfo.size(); // calculate increment ratio 
				dratio = dratio / 2;
			}
			
			/* Reset progressbar*/
			if (progressMeter != null)progressMeter.setValue(0);
			
			
			for (int i =0; i < mapInfo.size(); i++)
			{
				mapGenerationInfo = (JDBMapGenerationInfo) mapInfo.elementAt(i);	
				generateClass(mapGenerationInfo);
				
				if (mapGenerationInfo.isClass == true )
				{
					// Each initializer is listed once, in order of first appearance, and only for
					// entries that generated a class.
					if (modifiedMapInitializers.contains (mapGenerationInfo.classMap.getMapInitializerClassName()) == false)
					{
						modifiedMapInitializers.addElement ( mapGenerationInfo.classMap.getMapInitializerClassName() );
					}
				}
				//update progress bar
				if (progressMeter != null)
				{
					dtotal += dratio; 
					total  = (int) dtotal; // count % of class
					progressMeter.setValue(total);
				}
			}
			generateMap(dratio, modifiedMapInitializers);
			
			// reset progress bar
			if (progressMeter != null)
			{
				progressMeter.setValue(0);
			}
		}
		catch(Exception e)
		{
			/* Display FATAL error message in dialog window*/
			parentWindow.showError(e.getMessage());
			e.printStackTrace();
		}
	}
}
