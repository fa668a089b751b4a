/*
 * Plain holder for one effect's enabled flag, delay and rate.
 */
package most.applications.mplayer;

public class Effect {
	boolean enabled;
	int delay;
	int rate;
}
