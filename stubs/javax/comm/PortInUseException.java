// Stand-in for the javax.comm API: the port cannot be opened.
package javax.comm;

public class PortInUseException extends Exception {
}
