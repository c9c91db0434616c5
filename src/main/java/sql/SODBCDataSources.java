package sql;

import java.util.List;

import reg.SWinRegistry;

/**
 * Utility for retrieving the names of ODBC datasources
 */
public class SODBCDataSources {

	/**
	 * Gets a list of the defined user or system DataSource names
	 * 
	 * @param systemDatasources if TRUE, returns a list of the System DataSource names
	 * 		otherwise returns a list of the User DataSource names
	 * @return a List of the names of the requested DataSource names
	 */
    public static final List<String> getDatasources(boolean systemDatasources) {

    	String keyName = "Software\\ODBC\\ODBC.INI\\ODBC Data Sources";
        List<String> datasources = null;

    	// Any failure returns null instead of an empty list, so callers must check for null.
    	try {

    		int key;
    		SWinRegistry registry = new SWinRegistry();

    		if (systemDatasources) {
    			// HKEY_LOCAL_MACHINE
    			key = registry.openKey(-2147483646, keyName);
    			
    		} else {
    			// HKEY_CURRENT_USER
    			key = registry.openKey(-2147483647, keyName);
    			
    		}

    		// Each value name under this key is one data source name.
    		datasources = registry.listValueNames(key);
    		registry.closeKey(key);
    		
    	} catch (Exception e) {
        }

    	return datasources;

    }

    /**
     * Gets a list of defined User DataSource names
     * 
     * @return a List of the names of the requested DataSource names
     */
    public static final List<String> getUserDataSources() {
    	return getDatasources(false);
    	
    }
    
    /**
     * Gets a list of defined System DataSource names
     * 
     * @return a List of the names of the requested DataSource names
     */
    public static final List<String> getSystemDataSources() {
    	return getDatasources(true);
    	
    }

}
