// Backend stand-in (stubs/server): a refused request; its code and message go into the reply envelope.
package backend;

final class Fail extends RuntimeException {

	final int code;

	Fail(int code, String message) {
		super(message);
		this.code = code;
	}
}
