/*
 * Holds the push service's app key, message secret and channel name as constants.
 */
package pr.platerecognization;

public class PushConstants {
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String MESSAGE_SECRET = "YOUR_MESSAGE_SECRET";
    public static final String CHANNEL = "Parking";
}
