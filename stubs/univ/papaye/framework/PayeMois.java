// Stand-in for the host payroll framework's PayeMois: a pay month.
package univ.papaye.framework;

import com.webobjects.eocontrol.EOGenericRecord;

public class PayeMois extends EOGenericRecord {

    public Integer moisAnnee() {
        return (Integer)valueForKey("moisAnnee");
    }
}
