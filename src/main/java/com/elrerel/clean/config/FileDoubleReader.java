/*
 * Reads the first line of a text file and parses it as a double. A missing file is rethrown as
 * FileNotFoundException. An empty file, a line that isn't a number, or any other error is printed
 * and gives null.
 */
package com.elrerel.clean.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

public class FileDoubleReader {
    public static Double readDouble(String filePath) throws FileNotFoundException {
        Double result = null;
        try {
            File file = new File(filePath);

            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            String line;
            // The finally block closes all three streams even when readLine throws, and it runs
            // before the line is parsed. After that, only the string in line is used.
            try {
                line = br.readLine();
            } finally {
                br.close();
                isr.close();
                fis.close();
            }

            // Result
            if (line != null) {
                try {
                    // Double.parseDouble trims surrounding whitespace, so a first line of " 2.5 "
                    // yields 2.5. A line such as "2.5 C" fails and leaves result null.
                    result = Double.parseDouble(line);
                } catch (NumberFormatException e) {

                    e.printStackTrace();

                }
            }
        } catch (FileNotFoundException e) {

            throw e;

        } catch (Exception e) {

            e.printStackTrace();

        }
        return result;
    }


}
