/*
 * Parses INI text into a map from section name to a Properties object holding that section's
 * pairs. Parsing reuses Properties.load, which reads the stream as ISO 8859-1 and calls put for
 * every key/value line. The overriding put strips ';' comments, turns a "[name]" key into a new
 * current section, and files later pairs under it. parseFile reads a fixed number of bytes into
 * memory and hands them to parse.
 */
package com.telsarix.enginesdk;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class INIParser {

    public class INIProperties extends Properties {
        @SuppressWarnings("rawtypes")
        private Properties sectionData;
        /**
         * Maps each section name to its pairs; a repeated section name replaces the earlier map
         * with a fresh one.
         */
        private HashMap<String, Properties> INI_DATA = new HashMap<String, Properties>();

        public INIProperties() {
        }

        @SuppressWarnings("rawtypes")
        public HashMap parseStream(InputStream in) {
            // On IOException the stack trace is printed and null is returned instead of a partial
            // map.
            try {
                this.load(in);

                return INI_DATA;
            } catch (IOException e) {
                e.printStackTrace();
                INI_DATA = null;
            }

            return null;
        }

        public final String stripComment(String line) {
            // Everything from the first ';' on is dropped, so "on ; note" becomes "on", and a
            // leading ';' leaves an empty string.
            int pos = line.indexOf(";");
            if (pos > 0) {
                line = line.substring(0, pos);
            } else if (pos == 0) {
                line = "";
            }

            line = line.trim();

            return line;
        }

        @SuppressWarnings("unchecked")
        @Override
        public synchronized Object put(Object key, Object value) {
            String sKey = stripComment((String) key);
            String sValue = stripComment((String) value);

            // Properties.load turns a line such as "[Main]" into that key with an empty value, so
            // sections are detected from the key alone.
            if (sKey.startsWith("[") && sKey.endsWith("]")) {
                sKey = sKey.substring(1, sKey.length() - 1);
                sKey = sKey.trim();
                sectionData = new Properties();
                INI_DATA.put(sKey, sectionData);
            } else if (!sKey.isEmpty() && !sValue.isEmpty() && (sectionData != null)) {
                sectionData.put(sKey, sValue);
            }

            // Nothing is stored in this Properties object itself, and null stands for no previous
            // value.
            return null;
        }
    }

    @SuppressWarnings("rawtypes")
    public HashMap parse(InputStream in) {
        if (in == null) {
            throw new IllegalArgumentException("reader cannot be null.");
        }

        INIProperties properties = new INIProperties();

        return properties.parseStream(in);
    }

    @SuppressWarnings("rawtypes")
    public HashMap parseFile(String path, int size) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException("path cannot be null.");
        } else if (size <= 0) {
            throw new IllegalArgumentException("size must be greater than 0.");
        }

        byte[] data = new byte[size];
        FileInputStream fis = null;
        ByteArrayInputStream bis = null;

        try {
            fis = new FileInputStream(path);
            // Exactly size bytes must come back from a single read, or IOException is thrown;
            // bytes past size are never read.
            if (fis.read(data, 0, size) != size) {
                throw new IOException("cannot read " + size + " bytes.");
            }

            bis = new ByteArrayInputStream(data);
            return parse(bis);
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    // Fails silence.
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // Fails silence.
                }
            }
        }
    }
}
