// Stand-in for the host payroll framework's EOContrat: an individual's work contract.
package univ.papaye.framework;

import com.webobjects.eocontrol.EOGenericRecord;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSTimestamp;

public class EOContrat extends EOGenericRecord {

    public NSTimestamp dFinContratTrav() {
        return (NSTimestamp)valueForKey("dFinContratTrav");
    }

    public NSArray contratLbuds() {
        return (NSArray)valueForKey("contratLbuds");
    }

    public EOIndividu individu() {
        return (EOIndividu)valueForKey("individu");
    }

    public PayeStatut statut() {
        return (PayeStatut)valueForKey("statut");
    }
}
