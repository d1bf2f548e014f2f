// Stand-in for the javax.comm API: no port has the name asked for.
package javax.comm;

public class NoSuchPortException extends Exception {
}
