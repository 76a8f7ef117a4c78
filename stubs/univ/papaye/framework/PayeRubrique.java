// Stand-in for the host payroll framework's PayeRubrique: a pay rubric, known by its prubCode.
package univ.papaye.framework;

import com.webobjects.eocontrol.EOGenericRecord;

public class PayeRubrique extends EOGenericRecord {

    public String prubLibelle() {
        return (String)valueForKey("prubLibelle");
    }
}
