/*
 * Part of the backend stand-in (see Backend): the community area's services, answered as the app's callers read them.
 */
package backend;

class CommunityServices {

    static void register(final Backend b) {
    }
}
