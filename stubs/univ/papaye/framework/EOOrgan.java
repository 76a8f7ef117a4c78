// Stand-in for the host payroll framework's EOOrgan: a budget organ, known by four keys.
package univ.papaye.framework;

import com.webobjects.eocontrol.EOGenericRecord;

public class EOOrgan extends EOGenericRecord {

    public String orgUnit() {
        return (String)valueForKey("orgUnit");
    }

    public String orgComp() {
        return (String)valueForKey("orgComp");
    }

    public String orgLbud() {
        return (String)valueForKey("orgLbud");
    }

    public String orgUc() {
        return (String)valueForKey("orgUc");
    }
}
