/*
 * Part of the backend stand-in (see Backend): the person area's services, answered as the app's callers read them.
 */
package backend;

class PersonServices {

    static void register(final Backend b) {
    }
}
