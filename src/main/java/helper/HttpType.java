/*
 * Request kinds for BaseAsyncTask; the log upload in CommHelper uses JSON.
 */
package helper;

public enum  HttpType {
    Post,
    Get,
    JSON
}
