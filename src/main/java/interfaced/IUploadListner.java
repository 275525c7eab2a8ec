/*
 * Declares a no-argument callback, handler; CheckUpdateModule implements it with an empty body.
 */
package interfaced;

public interface IUploadListner {
	public void handler();
}
