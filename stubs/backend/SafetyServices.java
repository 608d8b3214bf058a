/*
 * Part of the backend stand-in (see Backend): the safety area's services, answered as the app's callers read them.
 */
package backend;

class SafetyServices {

    static void register(final Backend b) {
    }
}
