// Stand-in for the host payroll framework's PayePerso: a personal rubric of a contract.
package univ.papaye.framework;

import com.webobjects.eocontrol.EOGenericRecord;

public class PayePerso extends EOGenericRecord {
}
