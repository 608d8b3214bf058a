/*
 * Part of the backend stand-in (see Backend): the class area's services, answered as the app's callers read them.
 */
package backend;

class ClassServices {

    static void register(final Backend b) {
    }
}
