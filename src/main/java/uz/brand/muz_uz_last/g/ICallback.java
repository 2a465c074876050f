package uz.brand.muz_uz_last.g;

/**
 * Answer of an API request, given on the UI thread.
 */
public interface ICallback {
	// status 200: the response object read from the body
	public void success(Object response);

	// no connection or no answer: the status, or -1
	public void fail(Integer error);

	// any other status: the server's message
	public void fail(String error);
}
