import java.util.EventListener;

/**
 * Listens for RCXPort events such as messages received
 * and errors received.
 */
public interface RCXListener extends EventListener {

        /**
         * receivedMessage
         *
         * @param message byte[]
         */
        public void receivedMessage(byte[] message);

        /**
         * receivedError
         *
         * @param message String
         */
        public void receivedError(String message);
}
