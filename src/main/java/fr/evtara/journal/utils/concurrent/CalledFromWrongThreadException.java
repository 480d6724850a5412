/*
 * Unchecked exception that only carries a message; callers need not declare it.
 */
package fr.evtara.journal.utils.concurrent;

public class CalledFromWrongThreadException extends RuntimeException {
    private static final long serialVersionUID = -2198043386254966905L;

    public CalledFromWrongThreadException(String msg) {
        super(msg);
    }
}
