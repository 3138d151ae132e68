package com.velviza.teamserver.importer;

import java.util.LinkedHashMap;
import java.util.Map;

/** Signals that an import step failed; carries an error code and the
 * named values that describe the failure.
 */
public class ServerImportException extends Exception {

    private Map<String, String> values = new LinkedHashMap<String, String>();

    public ServerImportException(String code) {
        super(code);
    }

    public ServerImportException append(String name, String value) {
        values.put(name, value);
        return this;
    }

    public Map<String, String> getValues() {
        return values;
    }

}
