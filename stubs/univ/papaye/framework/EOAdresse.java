// Stand-in for the host payroll framework's EOAdresse: an individual's address.
package univ.papaye.framework;

import com.webobjects.eocontrol.EOGenericRecord;

public class EOAdresse extends EOGenericRecord {
}
