// Stand-in for the host payroll framework's PayeStatut: an agent's status, known by its pstaCode.
package univ.papaye.framework;

import com.webobjects.eocontrol.EOGenericRecord;

public class PayeStatut extends EOGenericRecord {

    public String pstaLibelle() {
        return (String)valueForKey("pstaLibelle");
    }
}
