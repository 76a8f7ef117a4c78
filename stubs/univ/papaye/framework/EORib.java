// Stand-in for the host payroll framework's EORib: an individual's bank account (RIB).
package univ.papaye.framework;

import com.webobjects.eocontrol.EOGenericRecord;

public class EORib extends EOGenericRecord {
}
