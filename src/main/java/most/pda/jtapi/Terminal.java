package most.pda.jtapi;

/*** Terminal */
public class Terminal {}
