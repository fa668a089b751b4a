/*
 * Wraps an AgendaEntry as the event source so listeners read it back through getEntry; the
 * constructor leaves the type field at its default, 0.
 */
package most.plugins.applications.agenda;

import java.util.EventObject;

public class AgendaEvent extends EventObject {
    
    public int type;
    
    /**
     * Defines a notification reminder event
     */
    public static final int REMINDER = 0;
    
    /**
     * Defines a calendar event
     */
    public static final int EVENT = 1;
    
    public AgendaEvent(AgendaEntry entry) {
        super(entry);
    }
    
    public AgendaEntry getEntry() {
        return (AgendaEntry)source;
    }
    
}
