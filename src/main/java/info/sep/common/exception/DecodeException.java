package info.sep.common.exception;

/**
 * Thrown by PreM2MDecoder for a PreMessage of an unknown type.
 */
public class DecodeException extends Exception {

	/**
	 * Carries a message only, with no cause chained.
	 */
	public DecodeException(String message) {
		super(message);
	}
}
