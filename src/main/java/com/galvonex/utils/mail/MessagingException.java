package com.galvonex.utils.mail;

/**
 * The base class for all exceptions thrown by the Messaging classes. It can
 * contain a nested exception.
 */
public class MessagingException extends Exception {
    private static final long serialVersionUID = -7569192289819959253L;

    /**
     * Holds both the cause and the head of the next-exception chain. getCause and getNextException
     * return the same object.
     */
    private Exception next;

    /**
     * Creates an exception without a detail message.
     */
    public MessagingException() {
        // initCause(null) fixes the standard cause slot, so a later initCause throws
        // IllegalStateException and the cause can only come from next.
        initCause(null); // Disallow subsequent initCause
    }

    /**
     * Creates an exception with the specified detail message.
     * 
     * @param s
     *            The detail message.
     */
    public MessagingException(String s) {
        super(s);
        initCause(null); // Disallow subsequent initCause
    }

    /**
     * Creates an exception with the specified detail message and embedded
     * exception.
     * 
     * @param s
     *            The detail message.
     * @param e
     *            The embedded exception.
     */
    public MessagingException(String s, Exception e) {
        super(s);
        next = e;
        initCause(null); // Disallow subsequent initCause
    }

    /**
     * Returns the thrown exception, if any.
     * 
     * @return The thrown exception. Returns null if none.
     */
    public synchronized Throwable getCause() {
        return next;
    }

    /**
     * Returns the next exception chained to this one.
     * 
     * @return The embedded exception, if there is one, or null if there isn't.
     */
    public synchronized Exception getNextException() {
        return next;
    }

    /**
     * Set the next exception chained to this one. Appends the specified
     * exception to the chain of exceptions.
     * 
     * @param ex
     *            The exception to be added to the chain.
     * @return true if the exception can be added to the end of the chain,
     *         false otherwise (for example, if next is not a
     *         MessagingException.)
     */
    public synchronized boolean setNextException(Exception ex) {
        // Walks to the last MessagingException in the chain and appends there. If the chain ends
        // in another exception type, nothing is appended and false is returned.
        Exception n = this;
        while (n instanceof MessagingException && ((MessagingException) n).next != null)
            n = ((MessagingException) n).next;
        if (n instanceof MessagingException) {
            ((MessagingException) n).next = ex;
            return true;
        }
        return false;
    }


    /**
     * Returns a string representation of this exception.
     * 
     * @return A String representation of this exception.
     */
    public synchronized String toString() {
        String s = super.toString();
        // The local shadows the field, so walking the chain never changes it.
        Exception next = this.next;
        if (next == null)
            return s;
        // Each nested exception is appended after "nested exception is:". The walk follows only
        // MessagingException links and stops at the first other type.
        StringBuffer sb = new StringBuffer(s == null ? "" : s);
        while (next != null) {
            sb.append(";\n  nested exception is:\n\t");
            sb.append(next.toString());
            if (next instanceof MessagingException) {
                next = ((MessagingException) next).next;
            } else {
                next = null;
            }
        }
        return sb.toString();
    }
}
