/*
 * Describes a geographic point by latitude, longitude, custom id, point type and keyword.
 */
package pr.platerecognization;

public interface IGeoFence {
    double getLatitude();

    double getLongitude();


    String getCustomId();

    String getPoiType();

    String getKeyword();
}
