package com.zennerel.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The launch parameters of a process that the ServiceShell watches, read from the
 * <name>.Type, .JVM, .Classpath, .Command, .JavaParams and .Parameters properties.
 * A process of Type "Java" is run as: JVM (this JVM when none is given), the JavaParams,
 * -classpath Classpath, then the Parameters (the main class and its arguments).
 * A process of any other Type is run as the Command, then the Parameters.
 */
class watchedParameters
{
	static final String JAVA_TYPE = "Java";

	final String name;
	final String command;
	final String[] commandElements;

	watchedParameters(String name, String type, String JVM, String classpath, String command, String javaParams, String parameters)
	{
		this.name = name;
		this.command = command;

		List<String> elements = new ArrayList<String>();
		// Type is matched ignoring case; for a Java process the Command is never part of the line.
		if (JAVA_TYPE.equalsIgnoreCase(type))
		{
			// Without a JVM, this is java.home plus bin and java, joined with the platform
			// separator.
			elements.add((JVM != null) ? JVM : System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
			addTokens(elements, javaParams);
			// Without a classpath no -classpath is passed, so the JVM uses its default.
			if (classpath != null)
			{
				elements.add("-classpath");
				elements.add(classpath);
			}
		}
		else if (command != null)
		{
			// For a non-Java type with no command, the line starts with the Parameters.
			elements.add(command);
		}
		addTokens(elements, parameters);
		commandElements = elements.toArray(new String[elements.size()]);
	}

	private static void addTokens(List<String> elements, String value)
	{
		if (value != null)
		{
			// Splits on whitespace only; quotes are not honoured, so one argument can't hold a
			// space.
			StringTokenizer tokenizer = new StringTokenizer(value);
			while (tokenizer.hasMoreTokens())
			{
				elements.add(tokenizer.nextToken());
			}
		}
	}

	String getCommandLine()
	{
		// Joined with single spaces; an element holding a space, such as a JVM path, can't be told
		// from two.
		return String.join(" ", commandElements);
	}
}
