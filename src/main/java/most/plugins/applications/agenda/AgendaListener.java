package most.plugins.applications.agenda;

import java.util.EventListener;

/**
 * <p><b>The event listener interface for receiving AgendaEvent events.</b></p>
 * <p>This provides event handling internally to the Agenda, without using
 *    the standard AWT event model.
 *    Thus, this is not a replacement for the AWT events but a light
 *   weighted support for the critical messaging in an agenda.</p>
 */

public interface AgendaListener extends EventListener {

    /**
     * Method invoked by the <code>Agenda</code> when one of the
     * <code>AgendaEntry</code> in the <code>Agenda</code> needs to be processed.
     *
     * @param event An object describing the event.
     */
    void notify(AgendaEvent event);
}
