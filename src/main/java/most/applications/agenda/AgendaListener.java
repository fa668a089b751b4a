/*
 * Callback that AgendaImpl invokes when an entry's start time arrives.
 */
package most.applications.agenda;

import java.util.EventListener;

public interface AgendaListener extends EventListener
{
    public void notify(AgendaEvent event);
}
