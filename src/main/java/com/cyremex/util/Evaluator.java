package com.cyremex.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * This utility class is used to find and execute a method in a specified context
 * or class so that the specified method does not have to be implemented in
 * an interface. Caution should be exercised when using this utility class.
 * Using this class allows you to find and run a method without needing to
 * predeclare it in an interface. It is a weakly typed execution. If there are
 * two methods overlapping with the same signature,
 * then the first one found will be used.
 */
public class Evaluator {
    /**
     * Evaluate a method on the given object given the method name
     */
    public static Object eval(Object objContext, String methodName) throws
        IllegalAccessException, IllegalArgumentException,
        InvocationTargetException, NoSuchMethodException,
        ClassNotFoundException {
        // A null argument array selects a method with no parameters.
        return eval(objContext, methodName, null);
    }

    /**
     * Evaluate a method on the given object given the method name and the
     * array of arguments for the method
     */
    public static Object eval(Object objContext, String methodName, Object[] args
        ) throws IllegalAccessException, IllegalArgumentException,
        InvocationTargetException, NoSuchMethodException,
        ClassNotFoundException {
        // A null class name makes the runtime class of objContext the context, so objContext must
        // not be null here. The class is taken as it is, not resolved again by name.
        return eval(objContext, methodName, args, null);
    }
    /**
     * Evaluate a method on the given object given the method name and the
     * array of arguments for the method and a class to invoke the method in.
     * This method allows you to specify another Class as the context.
     * Usually this is the same class as the one for the object
     * but it does not have to be.
     */
    public static Object eval(Object objContext, String methodName,
        Object[] args, String className) throws IllegalAccessException,
        IllegalArgumentException, InvocationTargetException,
        NoSuchMethodException, ClassNotFoundException {
        Method m = findMethodInContext(objContext, methodName, args, className);
        // For a static method Method.invoke ignores objContext. For an instance method objContext
        // must be an instance of the declaring class, which matters when className names a
        // different class. A null args array counts as no arguments, and exceptions thrown by the
        // target method arrive wrapped in InvocationTargetException. A public method found on a
        // non-public class, such as a lambda or a private nested class, is made accessible first.
        if (!Modifier.isPublic(m.getDeclaringClass().getModifiers())) m.trySetAccessible();
        return m.invoke(objContext, args);
    }

    // Looks up the public method with the exact signature first and then
    // verifies its parameters, mapping primitive parameter types to their
    // wrapper classes.
    private static Method fastFindMethodInContext(Object objContext, Class clsContext,
                                                  String methodName,
                                                  Class[] args) throws
        NoSuchMethodException, ClassNotFoundException {
        // Establish 'c' based upon objContext or clsContext
        Class c;
        // With no context class the runtime class of objContext is used, so objContext must then
        // be non-null.
        if (clsContext == null) { // contextClass is null
            c = objContext.getClass();
        }
        else // Assign contextClass
        {
            c = clsContext;
        }

        // Avoid error later on
        if (args == null) {
            // A null list is treated as empty, so only zero-parameter methods can match.
            args = new Class[]{};
        }

        // The exact lookup below uses getMethod, which searches public methods, including
        // inherited ones, and needs the parameter classes to be equal, not just assignable. When
        // there is none it throws NoSuchMethodException, which findMethodInContext catches before
        // falling back to the scan.
        int savedArrayIndex = 0;

        // Try to find method for exact class:
        Method m1 = c.getMethod(methodName, args);
        Method[] arrMethod;
        if (m1 != null) {
            arrMethod = new Method[] {m1};
        }
        else { // No method is found
            // Set it to empty
            arrMethod = new Method[] {};
        }

        boolean boolSimilar = false;
        boolean bIllegalArgumentException = false;
        int counter = 0;
        boolean boolMethodFound = false;
        Class[] arrParameterClass = null;
        Class paramClass;
        Class argumentClass = null;

        for (int i = 0; i < arrMethod.length; i++) {
            if (methodName.compareTo(arrMethod[i].getName()) != 0) {
                continue;
            }

            arrParameterClass = arrMethod[i].getParameterTypes();
            if (arrParameterClass.length != args.length) {
                continue;
            }
            // The arrays are the same size
            // Assume a type mismatch until all parameters match
            bIllegalArgumentException = true;
            counter = 0;

            // Check for empty arrays. We don't need to puzzle with the parms if
            // there are no parms to check!
            if (args.length == 0) {
                // With no arguments, the method of this name with zero parameters is accepted
                // without type checks.
                bIllegalArgumentException = false;
                boolMethodFound = true;
                savedArrayIndex = i;
                break;
            }

            for (int j = 0; j < arrParameterClass.length; j++) {
                paramClass = arrParameterClass[j];
                String primitiveName = arrParameterClass[j].getName();

                if ( (args[j] == null) || (args[j].equals(paramClass))) {
                    // nothing to convert
                }
                else if ("intcharbooleanbytefloatdoublelongshortvoid".indexOf(
                    primitiveName) >= 0) {
                    // The primitive parameter is mapped to its wrapper so a boxed argument class
                    // can match, for example int to Integer.
                    if (primitiveName.equals("int")) {
                        paramClass = Integer.class;
                    }
                    else if (primitiveName.equals("boolean")) {
                        paramClass = Boolean.class;
                    }
                    else if (primitiveName.equals("float")) {
                        paramClass = Float.class;
                    }
                    else if (primitiveName.equals("double")) {
                        paramClass = Double.class;
                    }
                    else if (primitiveName.equals("long")) {
                        paramClass = Long.class;
                    }
                    else if (primitiveName.equals("short")) {
                        paramClass = Short.class;
                    }
                    else if (primitiveName.equals("char")) {
                        paramClass = Character.class;
                    }
                    else if (primitiveName.equals("byte")) {
                        paramClass = Byte.class;
                    }
                    else if (primitiveName.equals("void")) {
                        paramClass = Void.class;
                    }
                }

                if (args[j] == null) { // No type to test -- a null argument matches
                    counter += 1;
                }
                else // MUST find an assignable class
                {
                    argumentClass = args[j];
                    boolSimilar = paramClass.isAssignableFrom(argumentClass);
                    if (boolSimilar == true) {
                        counter += 1;
                    }
                }
                if (counter == arrParameterClass.length) { // Found it, so that we don't need to continue searching
                    bIllegalArgumentException = false;
                    boolMethodFound = true;
                    savedArrayIndex = i;
                    // Setting i past the end makes the outer loop stop once the break leaves the
                    // inner one.
                    i = arrMethod.length; // Exit from the outer loop as well
                    break;
                }
            } // Check All j's/Params
        } // Check All i's/Methods

        if (boolMethodFound == false) {
            if (bIllegalArgumentException == true) {
                throw new IllegalArgumentException("Method: " + methodName +
                                                   " Class: " + c.getName());
            }
            else {
                throw new NoSuchMethodException("No such method signature (" +
                    methodName + ") in class: " + c.getName());
            }
        }

        // Return the found method
        return arrMethod[savedArrayIndex];

    } // End of private static Method fastFindMethodInContext(Object objContext, Class clsContext, String methodName, Class[] args)


    // Looks up the declared method with the exact signature of the argument
    // classes first and then verifies its parameters.
    private static Method fastFindMethodInContextNoInheritance(Object objContext,
        String methodName,
        Object[] args,
        String className) throws NoSuchMethodException,
        ClassNotFoundException {
        // Establish 'c' based upon objContext or className
        Class c;
        if (className == null) // contextClass is null
        {
            c = objContext.getClass();
        }
        else // Assign contextClass
        {
            c = Class.forName(className);
        }

        // Avoid error later on
        if (args == null) {
            args = new Class[] {};
        }
        // The parameter classes are the runtime classes of the arguments. A null argument would
        // leave a null entry, but findMethodInContextNoInheritance only calls here when args holds
        // no nulls.
        Class[] classList = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                classList[i] = null;
            }
            else {
                classList[i] = args[i].getClass();
            }
        }

        // getDeclaredMethod looks only at methods declared by c itself, of any access, and needs
        // the runtime classes to equal the parameter types exactly, so an Integer argument does
        // not find a method taking int. A miss throws NoSuchMethodException, which
        // findMethodInContextNoInheritance catches before scanning.
        Method m1 = c.getDeclaredMethod(methodName, classList);
        Method[] arrMethod;
        if (m1 != null) {
            arrMethod = new Method[] {m1};
        }
        else { // No method is found
            // Set it to empty
            arrMethod = new Method[] {};
        }
        boolean boolSimilar = false;
        boolean bIllegalArgumentException = false;
        boolean boolMethodFound = false;
        int methodIndex = 0;
        Class[] arrParameterClass = null;
        Class paramClass;
        Class argumentClass = null;

        for (int i = 0; i < arrMethod.length; i++) {
            if (methodName.compareTo(arrMethod[i].getName()) != 0) {
                continue;
            }

            arrParameterClass = arrMethod[i].getParameterTypes();
            if (arrParameterClass.length != args.length) {
                continue;
            }

            // The arrays are the same size
            // Assume a type mismatch until a parameter matches
            bIllegalArgumentException = true;

            // Check for empty arrays. We don't need to puzzle with the parms if
            // there are no parms to check!
            if (args.length == 0) {
                bIllegalArgumentException = false;
                boolMethodFound = true;
                methodIndex = i;
                break;
            }

            // As in findMethodInContext, every parameter must be assignable.
            int counter = 0;
            for (int j = 0; j < arrParameterClass.length; j++) {
                paramClass = arrParameterClass[j];
                 if ( (args[j] == null) || (args[j].equals(paramClass)))
                 {
                    // nothing to convert
                 }
                 else if ("intcharbooleanbytefloatdoublelongshortvoid".indexOf(
                    arrParameterClass[j].getName())>= 0) {

                    String parmClassName = arrParameterClass[j].getName();
                        if (parmClassName.equals("int")) {
                            parmClassName = "java.lang.Integer";
                        }
                        if (parmClassName.equals("boolean")) {
                            parmClassName = "java.lang.Boolean";
                        }
                        if (parmClassName.equals("float")) {
                            parmClassName = "java.lang.Float";
                        }
                        if (parmClassName.equals("double")) {
                            parmClassName = "java.lang.Double";
                        }
                        if (parmClassName.equals("long")) {
                            parmClassName = "java.lang.Long";
                        }
                        if (parmClassName.equals("short")) {
                            parmClassName = "java.lang.Short";
                        }
                        if (parmClassName.equals("char")) {
                            parmClassName = "java.lang.Character";
                        }
                        if (parmClassName.equals("byte")) {
                            parmClassName = "java.lang.Byte";
                        }
                        if (parmClassName.equals("void")) {
                            parmClassName = "java.lang.Void";
                        }

                        paramClass = Class.forName(parmClassName);
                    } // End of primitive type mapping
                if (args[j] == null)
                { // No object to test -- a null argument matches the parameter type
                    argumentClass = paramClass;
                }
                else
                { // MUST find an assignable class
                    argumentClass = args[j].getClass();
                }
                boolSimilar = paramClass.isAssignableFrom(argumentClass);
                if (boolSimilar == true) {
                    counter += 1;
                }
                if (counter == arrParameterClass.length) { // Found it, so that we don't need to continue searching
                    bIllegalArgumentException = false;
                    boolMethodFound = true;
                    methodIndex = i;
                    i = arrMethod.length;
                    break;
                }
            } // Check All j's/Params

        } // Check All i's/Methods
        if (boolMethodFound == false) {
            if (bIllegalArgumentException == true) {
                throw new IllegalArgumentException("Method: " + methodName +
                                                   " Class: " + c.getName());
            }
            else {
                throw new NoSuchMethodException("No such method signature (" +
                    methodName + ") in class: " + c.getName());
            }
        }

        return arrMethod[methodIndex];

    } // End of private static Method fastFindMethodInContextNoInheritance(Object objContext, String methodName, Object[] args, String className)

    /**
     * Find a public method with the given name whose parameter types accept
     * the given argument classes. A null argument class matches any
     * parameter type that is not primitive.
     */
    public static Method findMethodInContext(Object objContext,
                                             Class clsContext,
                                             String methodName,
                                             Class[] args) throws
        NoSuchMethodException, ClassNotFoundException {
        // Argument lists with a null element skip the exact lookup, since a null class cannot name
        // a parameter type; they go straight to the scan, where null matches any non-primitive. A
        // NoSuchMethodException from the exact lookup is swallowed so the scan can still find a
        // method that differs only by boxing or subtyping. An IllegalArgumentException is not
        // caught here.
        try{
            if (hasNullElements(args) == false)
            {
                return fastFindMethodInContext(objContext, clsContext, methodName, args);
            }
        }catch(NoSuchMethodException e){}

        // Establish 'c' based upon objContext or clsContext
        Class c;
        if (clsContext == null) { // contextClass is null
            c = objContext.getClass();
        }
        else // Assign contextClass
        {
            c = clsContext;
        }

        Method[] arrMethod = c.getMethods();
        boolean boolSimilar = false;
        boolean bIllegalArgumentException = false;
        boolean boolMethodFound = false;
        int counter = 0;
        int methodIndex = 0;
        Class[] arrParameterClass = null;
        Class paramClass;
        Class argumentClass = null;

        // Avoid error later on
        if (args == null) {
            args = new Class[] {};
        }

        // getMethods returns the public methods of the class and its supertypes in no particular
        // order. When several overloads accept the arguments, the one returned is not fixed: an
        // Integer argument matches foo(int), foo(Integer) and foo(Object) alike.
        for (int i = 0; i < arrMethod.length; i++) {
            Method m = arrMethod[i];
            arrParameterClass = m.getParameterTypes();
            // Check Method Name
            // Check Parameters
            if (methodName.compareTo(m.getName()) == 0) {
                if (arrParameterClass.length == args.length) { // The arrays are the same size
                    // Assume a type mismatch until all parameters match
                    bIllegalArgumentException = true;
                    counter = 0;

                    // Check for empty arrays. We don't need to puzzle with the parms if
                    // there are no parms to check!
                    if (args.length == 0) {
                        boolMethodFound = true;
                        methodIndex = i;
                        bIllegalArgumentException = false;
                        break;
                    }

                    // Every parameter must be assignable, since counter reaches
                    // arrParameterClass.length only when each argument matched. With three
                    // parameters and a mismatch on the second, counter ends at 2 and the method is
                    // skipped.
                    for (int j = 0; j < arrParameterClass.length; j++) {
                        paramClass = arrParameterClass[j];
                        String primitiveName = arrParameterClass[j].getName();

                        if ( (args[j] == null) || (args[j].equals(paramClass))) {
                            // nothing to convert
                        }
                        else if ("intcharbooleanbytefloatdoublelongshortvoid".
                                 indexOf(primitiveName) >= 0) {
                            // Wrapping the primitive is what lets a boxed argument match.
                            // int.class.isAssignableFrom(Integer.class) is false, while
                            // Integer.class.isAssignableFrom(Integer.class) is true. The test
                            // above is a substring search over the joined names, so a name that
                            // passes it but equals none of the nine branches leaves paramClass
                            // unchanged.
                            if (primitiveName.equals("int")) {
                                paramClass = Integer.class;
                            }
                            else if (primitiveName.equals("boolean")) {
                                paramClass = Boolean.class;
                            }
                            else if (primitiveName.equals("float")) {
                                paramClass = Float.class;
                            }
                            else if (primitiveName.equals("double")) {
                                paramClass = Double.class;
                            }
                            else if (primitiveName.equals("long")) {
                                paramClass = Long.class;
                            }
                            else if (primitiveName.equals("short")) {
                                paramClass = Short.class;
                            }
                            else if (primitiveName.equals("char")) {
                                paramClass = Character.class;
                            }
                            else if (primitiveName.equals("byte")) {
                                paramClass = Byte.class;
                            }
                            else if (primitiveName.equals("void")) {
                                paramClass = Void.class;
                            } // End of else if
                        } // End of else if
                        // A null argument class counts as a match for any parameter type except a
                        // primitive one, which cannot take null.
                        if (args[j] == null) {
                            // No type to test -- a null argument matches
                            if (!paramClass.isPrimitive()) counter += 1;
                        }
                        else // MUST find an assignable class
                        {
                            argumentClass = args[j];
                            boolSimilar = paramClass.isAssignableFrom(
                                argumentClass);
                            if (boolSimilar == true) {
                                counter += 1;
                            }
                        }
                        if (counter == arrParameterClass.length) {
                            boolMethodFound = true;
                            methodIndex = i;
                            // So we don't need to continue searching
                            bIllegalArgumentException = false;
                            i = arrMethod.length; // Exit from the outer loop as well
                            break;
                        }
                    } // Check All j's/Params
                } // Check all the parms in the method
            } // Check All the Method Names
        } // Check All i's/Methods

        // bIllegalArgumentException is set once a candidate with the right name and arity is
        // examined, and it is cleared only on a match. So a name and arity that exist with the
        // wrong types give IllegalArgumentException, and an unknown name or arity gives
        // NoSuchMethodException.
        if (boolMethodFound == false) {
            if (bIllegalArgumentException == true) {
                throw new IllegalArgumentException("Method: " + methodName +
                    " Class: " + c.getName());
            }
            else {
                throw new NoSuchMethodException("No such method signature (" +
                    methodName + ") in class: " + c.getName());
            }
        }

        return arrMethod[methodIndex];

    } // End of public static Method findMethodInContext(Object objContext, Class clsContext, String methodName, Class[] args)

    /**
     * Find a method with the correct signature and return it. If no method
     * is found that matches the specified requirements, an exception will be
     * thrown. If no contextClass is specified then it will simply assume
     * that the context is the class the object came from.
     */
    public static Method findMethodInContext(Object objContext,
                                             Class clsContext,
                                             String methodName,
                                             Object[] args) throws
        NoSuchMethodException, ClassNotFoundException {
            // The parameter types are derived from the classes of the arguments.
            if (args == null) { // No arguments: look for a method without parameters
                // A null argument array is looked up as an empty parameter list, so only
                // zero-parameter methods match.
                return findMethodInContext(objContext, clsContext, methodName,
                                           new Class[] {});
            }

            // Set the parm's class to the object's classes; null stays null.
            Class[] arrParams = new Class[args.length];
            // Parameter types come from the runtime classes, so an argument declared as Object but
            // holding a String is matched as String. A null stays null and later matches any
            // parameter that is not primitive.
            for (int i = 0; i < args.length; i++) {
                if (args[i] == null) {
                    arrParams[i] = null;
                }
                else
                {
                    arrParams[i] = args[i].getClass();
                }
            }
	         return findMethodInContext(objContext, clsContext, methodName,
                                        arrParams);
    }

    /**
     * Find a method with the correct signature and return it. If no method
     * is found that matches the specified requirements, an exception will be
     * thrown. If no contextClass is specified then it will simply assume
     * that the context is the class the object came from.
     */
    public static Method findMethodInContext(Object objContext,
                                             String methodName,
                                             Object[] args,
                                             String className) throws
        NoSuchMethodException, ClassNotFoundException {
        Class c = null;
        if (className != null) {
            // className is resolved with Class.forName and takes precedence over the class of
            // objContext. A null name falls back to the class of objContext.
            c = Class.forName(className);
        }
        return findMethodInContext(objContext, c, methodName, args);
    }

    public static Method findMethodInContextNoInheritance(Object objContext,
        String methodName,
        Object[] args,
        String className) throws NoSuchMethodException, ClassNotFoundException {
        // Same exact-lookup-then-scan order as findMethodInContext, but over declared methods
        // only. A null in args skips the exact lookup.
        try{
            if (hasNullElements(args) == false)
            {
                return fastFindMethodInContextNoInheritance(objContext, methodName, args, className);
            }
        }catch(NoSuchMethodException e){}

        Class c;
        if (className == null) // contextClass is null
        {
            c = objContext.getClass();
        }
        else // Assign contextClass
        {
            c = Class.forName(className);
        }

        // getDeclaredMethods covers every method declared by c, including non-public ones, but
        // none inherited from superclasses. Its order is unspecified, so the first match among
        // overloads is not fixed.
        Method[] arrMethod = c.getDeclaredMethods();
        int methodIndex = 0;

        boolean boolSimilar = false;
        boolean boolMethodFound = false;
        boolean bIllegalArgumentException = false;

        Class paramClass;
        Class argumentClass = null;

        // Avoid error later on
        if (args == null) {
            args = new Object[] {};
        }

        for (int i = 0; i < arrMethod.length; i++) {
            Method m = arrMethod[i];
            Class[] arrParameterClass = m.getParameterTypes();
            // Check Method Name
            // Check Parameters
            if (methodName.compareTo(m.getName()) == 0) {
                if (arrParameterClass.length == args.length) { // The arrays are the same size
                    // Assume a type mismatch until a parameter matches
                    bIllegalArgumentException = true;
                    // Check for empty arrays. We don't need to puzzle with the parms if
                    // there are no parms to check!
                    if (args.length == 0) {
                        boolMethodFound = true;
                        methodIndex = i;
                        bIllegalArgumentException = false;
                        break;
                    }

                    // As in findMethodInContext, every parameter must be assignable: for
                    // bar(String, Integer) called with ("x", 2.5) bar is not returned, since
                    // Double does not fit Integer.
                    int counter = 0;
                    for (int j = 0; j < arrParameterClass.length; j++) {
                        paramClass = arrParameterClass[j];
                        String primitiveName = arrParameterClass[j].getName();

                        if ( (args[j] == null) || (args[j].equals(paramClass))) {
                            // nothing to convert
                        }
                        else if ("intcharbooleanbytefloatdoublelongshortvoid".
                                 indexOf(primitiveName) >= 0) {
                            // Here the wrapper is loaded by its name.
                            if (primitiveName.equals("int")) {
                                primitiveName = "java.lang.Integer";
                            }
                            if (primitiveName.equals("boolean")) {
                                primitiveName = "java.lang.Boolean";
                            }
                            if (primitiveName.equals("float")) {
                                primitiveName = "java.lang.Float";
                            }
                            if (primitiveName.equals("double")) {
                                primitiveName = "java.lang.Double";
                            }
                            if (primitiveName.equals("long")) {
                                primitiveName = "java.lang.Long";
                            }
                            if (primitiveName.equals("short")) {
                                primitiveName = "java.lang.Short";
                            }
                            if (primitiveName.equals("char")) {
                                primitiveName = "java.lang.Character";
                            }
                            if (primitiveName.equals("byte")) {
                                primitiveName = "java.lang.Byte";
                            }
                            if (primitiveName.equals("void")) {
                                primitiveName = "java.lang.Void";
                            }
                            paramClass = Class.forName(primitiveName);
                        } // End of primitive type mapping
                        // A null argument makes argumentClass equal to paramClass, and a class is
                        // always assignable from itself, so a null matches any parameter that is
                        // not primitive. Object stands in for a primitive one, which cannot take
                        // null.
                        if (args[j] == null) {
                            // No object to test -- a null argument matches the parameter type
                            argumentClass = paramClass.isPrimitive() ? Object.class : paramClass;
                        }
                        else // MUST find an assignable class
                        {
                            argumentClass = args[j].getClass();
                        }
                        boolSimilar = paramClass.isAssignableFrom(
                            argumentClass);
                        if (boolSimilar == true) {
                            counter += 1;
                        }
                        if (counter == arrParameterClass.length) {
                            boolMethodFound = true;
                            methodIndex = i;
                            i = arrMethod.length; // So it always stops the loop!
                            bIllegalArgumentException = false;
                            break;
                        }
                    } // Check All j's/Params
                } // Check all the parms in the method
            } // Check All the Method Names
        } // Check All i's/Methods

        if (boolMethodFound == false) {
            if (bIllegalArgumentException == true) {
                throw new IllegalArgumentException("Method: " + methodName +
                                                   " Class: " + c.getName());
            }
            else {
                throw new NoSuchMethodException("No such method signature (" +
                    methodName + ") in class: " + c.getName());
            }
        }

        return arrMethod[methodIndex];

    }

    /**
     * Find a method with the correct signature and return it. If no method
     * is found that matches the specified requirements, an exception will be
     * thrown. If no contextClass is specified then it will simply assume
     * that the context is the class the object came from.
     */
    public static Method findMethodInContext(Object objContext,
                                             String methodName,
                                             Class[] args,
                                             String className) throws
        NoSuchMethodException, ClassNotFoundException {
        Class c = null;
        if (className != null) {
            c = Class.forName(className);
        }
        // A null list becomes an empty one, meaning a method without parameters.
        if (args == null) {
            args = new Class[] {};
        }
        return findMethodInContext(objContext, c, methodName, args);
    }

    /**
     * A null array counts as having no null elements, so it takes the exact-lookup path, which
     * treats it as an empty parameter list.
     */
    private static boolean hasNullElements(Object[] args)
    {
        if (args != null)
        {
            for (int i=0;i<args.length;i++)
            {
                if (args[i] == null) return true;
            }
            return false;
        }
        return false;
    }


}
