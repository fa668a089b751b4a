package most.applications.agenda;

import java.util.EventObject;

public class AgendaEvent extends EventObject
{
    /** Some kind of event which notifies for a REMINDER. It means that an entry
     * is going to happen soon. (During the next several minutes) */
    public static final int REMINDER = 0;
    
    /** Some kind of event which notifies for EVENT that is an meeting, break of
     * other entries which are happen at that time. */
    public static final int EVENT = 1;

    /**
     * Not set by the constructor, so it stays REMINDER (0) unless the creator assigns it.
     */
    public int type;
    public AgendaEvent(AgendaEntry source)
    {
        super(source);
    }

    /**
     * The source is always the AgendaEntry passed to the constructor, so this cast holds.
     */
    public AgendaEntry getEntry()
    {
        return (AgendaEntry) source;
    }
}
