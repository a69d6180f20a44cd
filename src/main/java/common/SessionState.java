package common;

/**
 * Where the SmartAuth session stands after the last fault the screen handed over: the result code
 * (carrierCode; the push receiver refuses pushes for device, carrier and server faults while
 * restrictMode holds), whether a result dialog holds the screen (locked) and whether a session is in
 * progress (active).
 */
public class SessionState {
    public static int carrierCode = 0;
    public static boolean restrictMode = false;
    public static boolean locked = false;
    public static boolean active = false;
}
