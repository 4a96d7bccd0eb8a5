/*
 * Tests how Evaluator finds and runs a method by name for an argument array: which overload the
 * runtime arguments pick, static calls through a class name with a null target, and which
 * exception each kind of mismatch raises. Target and Base supply the overloads and an inherited
 * method, while Hidden and a lambda give public methods on non-public classes. The no-inheritance
 * lookup is checked by the Method it returns.
 */
package com.cyremex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class EvaluatorTest {

	/**
	 * Base only declares inherited(), so the method lives on a superclass and lookups with and
	 * without inheritance give different results.
	 */
	public static class Base {
		public String inherited() { return "base"; }
	}

	public static class Target extends Base {
		public String f(String s) { return "string"; }
		public String f(Object o) { return "object"; }
		public String twice(int i) { return "int" + i; }
		public String bar(String s, Integer i) { return s + i; }
		public static String make(String a, String b) { return a + b; }
		/**
		 * A null argument cannot fit the primitive int, so only h(String) can match it.
		 */
		public String h(int i) { return "int"; }
		public String h(String s) { return "string"; }
	}

	/**
	 * Private, so the public get() is reached through a class that is not public.
	 */
	private static class Hidden implements Supplier<String> {
		public String get() { return "hidden"; }
	}

	@Test
	void evalPicksTheFittingOverload() throws Exception {
		Target t = new Target();
		assertEquals("string", Evaluator.eval(t, "f", new Object[] { "x" }));
		assertEquals("object", Evaluator.eval(t, "f", new Object[] { Integer.valueOf(1) }));
		assertEquals("int2", Evaluator.eval(t, "twice", new Object[] { Integer.valueOf(2) }));
		assertEquals("base", Evaluator.eval(t, "inherited"));
		assertEquals("ab", Evaluator.eval(null, "make", new Object[] { "a", "b" }, Target.class.getName()));
		// The name exists, but "y" is not an Integer, so a mismatch is expected here and not
		// NoSuchMethodException.
		assertThrows(IllegalArgumentException.class, () -> Evaluator.eval(t, "bar", new Object[] { "x", "y" }));
		assertThrows(NoSuchMethodException.class, () -> Evaluator.eval(t, "none"));
		assertEquals("string", Evaluator.eval(t, "h", new Object[] { null }));
	}

	@Test
	void evalRunsPublicMethodsOfNonPublicClasses() throws Exception {
		assertEquals("hidden", Evaluator.eval(new Hidden(), "get"));
		Supplier<String> lambda = () -> "lambda";
		assertEquals("lambda", Evaluator.eval(lambda, "get"));
	}

	@Test
	void noInheritanceLookupNeedsEveryParameterToFit() throws Exception {
		String name = Target.class.getName();
		assertEquals("bar", Evaluator.findMethodInContextNoInheritance(null, "bar", new Object[] { "x", Integer.valueOf(2) }, name).getName());
		assertEquals("bar", Evaluator.findMethodInContextNoInheritance(null, "bar", new Object[] { null, Integer.valueOf(2) }, name).getName());
		// A Double does not fit the Integer parameter of bar.
		assertThrows(IllegalArgumentException.class, () -> Evaluator.findMethodInContextNoInheritance(null, "bar", new Object[] { "x", Double.valueOf(2.5) }, name));
		// inherited is declared only on Base, so a lookup confined to Target fails.
		assertThrows(NoSuchMethodException.class, () -> Evaluator.findMethodInContextNoInheritance(null, "inherited", null, name));
		assertEquals(String.class, Evaluator.findMethodInContextNoInheritance(null, "h", new Object[] { null }, name).getParameterTypes()[0]);
	}
}
