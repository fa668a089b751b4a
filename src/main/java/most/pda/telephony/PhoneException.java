package most.pda.telephony;

/**
 * Checked base of all telephony errors. The no-argument form leaves the message null.
 */
public class PhoneException extends Exception {
    public PhoneException(String message) {
        super(message);
    }

    public PhoneException() {
    }
}
