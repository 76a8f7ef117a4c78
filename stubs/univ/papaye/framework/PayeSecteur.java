// Stand-in for the host payroll framework's PayeSecteur: a pay sector.
package univ.papaye.framework;

import com.webobjects.eocontrol.EOGenericRecord;

public class PayeSecteur extends EOGenericRecord {
}
