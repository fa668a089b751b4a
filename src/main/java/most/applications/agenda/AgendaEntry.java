/*
 * Holds an agenda item's title, comment, start and finish. The getters return clones of the
 * calendars, so changing a returned calendar leaves the entry unchanged.
 */
package most.applications.agenda;

import java.util.Calendar;

public class AgendaEntry
{
    private String title;
    private String comment;
    private Calendar start;
    private Calendar finish;
    
    public AgendaEntry(String title, String comment, Calendar start,
            Calendar finish)
    {
        this.title = title;
        this.comment = comment;
        this.start = start;
        this.finish = finish;
    }

    /**
     * Derives finish by cloning start and adding duration minutes, e.g. start 10:00 with duration
     * 90 gives 11:30; start must not be null.
     */
    public AgendaEntry(String title, String comment, Calendar start,
            int duration)
    {
        this.title = title;
        this.comment = comment;
        this.start = start;
        finish = (Calendar) start.clone();
        finish.add(Calendar.MINUTE, duration);
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public String getComment()
    {
        return comment;
    }
    
    public Calendar getStart()
    {
        return (Calendar) start.clone();
    }
    
    public Calendar getFinish()
    {
        return (Calendar) finish.clone();
    }
    
}
