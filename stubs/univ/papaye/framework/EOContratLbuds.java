// Stand-in for the host payroll framework's EOContratLbuds: a contract's budget line.
package univ.papaye.framework;

import com.webobjects.eocontrol.EOGenericRecord;

public class EOContratLbuds extends EOGenericRecord {

    public EOOrgan organ() {
        return (EOOrgan)valueForKey("organ");
    }
}
