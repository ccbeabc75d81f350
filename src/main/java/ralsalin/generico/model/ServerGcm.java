/*
 * Holds the base URL of one server entry.
 */
package ralsalin.generico.model;

public class ServerGcm {
    public String UrlBase;

    public ServerGcm() {
    }
}
