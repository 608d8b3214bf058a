/*
 * Part of the backend stand-in (see Backend): the coin area's services, answered as the app's callers read them.
 */
package backend;

class CoinServices {

    static void register(final Backend b) {
    }
}
