/*
 * Part of the backend stand-in (see Backend): the attendance area's services, answered as the app's callers read them.
 */
package backend;

class AttendanceServices {

    static void register(final Backend b) {
    }
}
