/*
 * Generates a Java interface and a C header that both list the same study event type constants,
 * read from a definition file given on the command line. Each non-blank line is split on commas
 * and quotes. The first token becomes the value and the last token, prefixed with SETUID_, becomes
 * the name. If anything throws, both output files are deleted and the process exits with status 1.
 */
package com.torvodor.event;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class generates the unique identifiers for the StudyEvent types from a study event definition file.
 */
public class StudyEventInterfaceGenerator {
    /**
     * The main function that reads the definition file and generates a Java interface and a C header into the given target directories.
     *
     * @param args The arguments.
     */
    public static void main(String[] args) {
        // Exactly three arguments are required: the definition file, the Java target directory and
        // the C target directory.
        if (args.length != 3) {
            System.out.println("java com.torvodor.event.StudyEventInterfaceGenerator StudyEventDefinitionFile JavaTargetDir CTargetDir");
            System.exit(1);
        }

        String definitionFileName = args[0];
        // Output file names are fixed, and the target directories must already exist or FileWriter
        // throws.
        String javaFileName = args[1] + File.separator + "StudyEventTypeUID.java";
		String cFileName = args[2] + File.separator + "StudyEventTypeUID.h";

		try {
			BufferedReader br = new BufferedReader(new FileReader(definitionFileName));
			PrintWriter pwJ = new PrintWriter(new FileWriter(javaFileName));
			PrintWriter pwC = new PrintWriter(new FileWriter(cFileName));
			// The inner finally closes all three streams, so the writers release the files before
			// the outer catch tries to delete them.
			try {
				String line;

				pwJ.println("// Generated file from " + definitionFileName + ".");
				pwJ.println("// Do not modify.");
				pwJ.println();
				pwJ.println("package com.torvodor.event;");
				pwJ.println();
				pwJ.println("public interface StudyEventTypeUID");
				pwJ.println("{");

				pwC.println("// Generated file from " + definitionFileName + ".");
				pwC.println("// Do not modify.");
				pwC.println("#ifndef STUDYEVENTTYPEUID_H");
				pwC.println("#define STUDYEVENTTYPEUID_H");
				pwC.println();
				pwC.println("typedef enum _StudyEventTypeUID");
				pwC.println("{");

				while ((line = br.readLine()) != null) {
					line = line.trim();

					if (line.length() == 0) {
						continue;
					}
                    
					//////////////////////////////////////
                    // Break the line into tokens using comma and quote delimiters
					StringTokenizer st = new StringTokenizer(line, ",\"");
					List<String> terms = new ArrayList<String>(20);
					while (st.hasMoreTokens()) {
						terms.add(st.nextToken());
					}
					// A line made only of delimiters leaves the list empty. get then throws, and
					// the outer catch removes both outputs.
					String var = "SETUID_" + terms.get(terms.size() - 1);
					String val = terms.get(0);
					//////////////////////////////////////

					pwJ.println("\tpublic static final int " + var + " = " + val + ";");
					// Every C enum entry ends with a comma, including the last one, and the
					// closing typedef line follows after the loop.
					pwC.println("\t" + var + " = " + val + ",");
				}

				pwJ.println("}");
				pwC.println("} StudyEventTypeUID;");
				pwC.println();
				pwC.println("#endif");
			} finally {
				pwJ.close();
				pwC.close();
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Removes any partly written output so that no incomplete file is left behind.
			new File(javaFileName).delete();
			new File(cFileName).delete();
			System.exit(1);
		}
	}
}
